/*
 * Writes image bytes, a captured window screenshot or save data into a screenshots folder under
 * the app's internal files directory, then opens a share chooser or a mail chooser that points at
 * that file through a content URI. Every write goes through createScreenshotDirs, and the fixed
 * file names mean each call overwrites the previous file. The OnUiThread entry points write on the
 * calling thread and post only the intent launch to the activity's UI thread, so the file is
 * complete before its URI is handed out. The content URIs are built from the constants, not from
 * the written File, so the folder name and URI segment must stay in step.
 */
package com.calvilia.screenshot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Screenshot {
    /**
     * Authority prefix of every content URI passed to other apps; the URI continues with the
     * provider folder segment and the file name.
     */
    private static final String fileProviderUri = "content://com.calvilia.sushi.fileprovider";
    /**
     * URI path segment, kept separate from the on-disk folder name below even though both hold the
     * same text.
     */
    private static final String screenshotProviderDirName = "screenshots";
    private static final String screenshotDirName = "screenshots";
    private static final String shareFileName = "share.png";
    private static final String saveFileName = "default-remote-save";

    /**
     * Write failures are only printed; the share chooser is still posted and points at whatever
     * share.png already exists.
     */
    public static void SharePngByteArrayOnUiThread(final byte[] imageData) {
        String directoryName = createScreenshotDirs();

        File imageFile = new File(directoryName, shareFileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            outputStream.write(imageData);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the intent launch runs on the UI thread; the file write above has already finished
        // on the caller's thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareSharePngFile();
            }
        });
    }

    /**
     * The save bytes go to the fixed save file name, and the four strings are captured for the
     * mail intent built later on the UI thread.
     */
    public static void ReportBugByMailSaveFileOnUiThread(final String popupTitle,
                                                         final String supportEmailAddress,
                                                         final String emailSubject,
                                                         final String emailBody,
                                                         final byte[] saveData) {
        String directoryName = createScreenshotDirs();

        File saveFile = new File(directoryName, saveFileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(saveFile);
            outputStream.write(saveData);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReportBugByMailSaveFile(popupTitle, supportEmailAddress, emailSubject, emailBody);
            }
        });
    }

    /**
     * Capture, file write and share all happen inside the posted runnable, so the view is read on
     * the UI thread.
     */
    public static void ShareScreenshotOnUiThread() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareScreenshot();
            }
        });
    }

    /**
     * Unlike the OnUiThread variants, this writes the file and starts the chooser on the caller's
     * own thread.
     */
    public static void ShareByteArrayImage(final byte[] imageData) {
        String directoryName = createScreenshotDirs();
        File imageFile = new File(directoryName, shareFileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            outputStream.write(imageData);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ShareImage derives the URI from imageFile.getName(), here share.png, giving the same URI
        // that ShareSharePngFile builds.
        ShareImage(imageFile);
    }

    private static void ShareScreenshot() {
        // getScreenshot climbs from this content view to the root view, so the whole window is
        // captured.
        View contentView = UnityPlayer.currentActivity.getWindow().getDecorView()
                .findViewById(android.R.id.content);

        WriteBitmapToFile(getScreenshot(contentView), shareFileName);
        ShareSharePngFile();
    }

    private static void ShareSharePngFile() {
        // Concatenation gives the authority followed by /screenshots/share.png.
        Uri fileUri = Uri.parse(fileProviderUri + "/" + screenshotProviderDirName + "/" + shareFileName);
        ShareUriImage(fileUri);
    }

    private static void ReportBugByMailSaveFile(final String popupTitle,
                                                final String supportEmailAddress,
                                                final String emailSubject,
                                                final String emailBody) {
        Uri fileUri = Uri.parse(fileProviderUri + "/" + screenshotProviderDirName + "/" + saveFileName);

        ReportBugByMail(popupTitle, supportEmailAddress, emailSubject, emailBody, fileUri);
    }

    private static Bitmap getScreenshot(View v) {
        // capture the whole window through the root view's drawing cache
        View rootView = v.getRootView();
        // The cache is enabled only long enough to copy it into a new bitmap, then disabled again.
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private static void WriteBitmapToFile(Bitmap bitmap, String fileName) {
        String directoryName = createScreenshotDirs();

        File imageFile = new File(directoryName, fileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);

            // PNG is a lossless format, the quality value is ignored
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static String createScreenshotDirs() {
        // For example, a files directory of /data/x/files yields /data/x/files/screenshots.
        String directoryName = UnityPlayer.currentActivity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + screenshotDirName;
        File directory = new File(directoryName);
        // If mkdirs fails, the caller's FileOutputStream throws and its catch prints the error.
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
        return directoryName;
    }

    private static void ShareImage(File imageFile) {
        Uri fileUri = Uri.parse(fileProviderUri + "/" + screenshotProviderDirName + "/" + imageFile.getName());
        ShareUriImage(fileUri);
    }

    private static void ShareUriImage(Uri fileUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        // Subject and text are sent as empty strings rather than left out.
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);

        try {
            // createChooser shows the picker on every call; when no app can handle the intent, a
            // short toast appears instead of a crash.
            UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, "Share Screenshot"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(),
                    "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    private static void ReportBugByMail(String popupTitle, String supportEmailAddress, String emailSubject, String emailBody, Uri fileUri) {
        // ACTION_SEND_MULTIPLE needs EXTRA_STREAM as an ArrayList of URIs, which is why the single
        // attachment goes into a one-element list.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");

        // EXTRA_EMAIL takes a String array of recipients, here just the support address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(fileUri);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        try {
            // popupTitle becomes the chooser's title; a missing mail app shows a toast instead.
            UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, popupTitle));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(),
                    "No Mail App Available", Toast.LENGTH_SHORT).show();
        }
    }
}
