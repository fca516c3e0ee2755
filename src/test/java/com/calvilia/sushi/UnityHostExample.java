/*
 * Manual harness that prints results instead of asserting. It shows a user-supplied image
 * full-window, then calls each Screenshot entry point and UnityVibration.Vibration in turn. After
 * every call it prints a line describing the chooser, the sent intent, its extras and what its
 * stream URIs read back. Inputs come from the system properties image, title, mail, subject, body,
 * save and vibrate. A missing path property makes Paths.get fail, and a missing or non-numeric
 * vibrate makes parseLong throw.
 */
package com.calvilia.sushi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;

import com.calvilia.screenshot.Screenshot;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

// Plays the game's Unity scripts with the user's -D arguments and prints what reaches Android; see README.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private Activity activity;

    @Test
    public void play() throws Exception {
        // The activity must be in UnityPlayer.currentActivity before any Screenshot or
        // UnityVibration call.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        byte[] image = Files.readAllBytes(Paths.get(property("image")));
        ImageView screen = new ImageView(activity);
        screen.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        activity.setContentView(screen);
        // Runs queued main-thread work so the image view is laid out before
        // ShareScreenshotOnUiThread captures the window.
        shadowOf(Looper.getMainLooper()).idle();

        // Each report call consumes the intent started by the call just before it, so every call
        // is reported before the next one is made.
        Screenshot.SharePngByteArrayOnUiThread(image);
        report("SharePngByteArrayOnUiThread");
        Screenshot.ShareByteArrayImage(image);
        report("ShareByteArrayImage");
        Screenshot.ShareScreenshotOnUiThread();
        report("ShareScreenshotOnUiThread");
        Screenshot.ReportBugByMailSaveFileOnUiThread(property("title"), property("mail"), property("subject"), property("body"),
                Files.readAllBytes(Paths.get(property("save"))));
        report("ReportBugByMailSaveFileOnUiThread");

        long milliseconds = Long.parseLong(property("vibrate"));
        new UnityVibration().Vibration(milliseconds);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // getMilliseconds is the duration the shadow vibrator recorded for the vibration started
        // just above.
        System.out.println("Vibration(" + milliseconds + "): vibrator runs " + shadowOf(vibrator).getMilliseconds() + " ms");
    }

    private void report(String call) throws Exception {
        // The started intent is the chooser; its EXTRA_INTENT extra is the intent actually sent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        StringBuilder line = new StringBuilder(call + ": chooser \"" + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)
                + "\" " + sent.getAction() + " " + sent.getType());
        for (String key : sent.getExtras().keySet()) {
            Object value = sent.getExtras().get(key);
            // String arrays such as the EXTRA_EMAIL list go through Arrays.toString, because their
            // default toString shows no elements.
            line.append(", ").append(key).append('=').append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        // Multiple-stream sends hold an ArrayList under EXTRA_STREAM, while single sends hold one
        // Uri. This call gives null in the single case, so the loop falls back to a one-element
        // list.
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (Uri uri : streams != null ? streams : Arrays.asList((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                byte[] data = in.readAllBytes();
                line.append("; reads ").append(data.length).append(" bytes");
                // Only image types are decoded for their size; the mail intent is text/plain, so
                // its save file is reported by length alone.
                if (sent.getType().startsWith("image/")) {
                    Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                    line.append(" (").append(picture.getWidth()).append('x').append(picture.getHeight()).append(')');
                }
            }
        }
        System.out.println(line);
    }

    private static String property(String name) {
        // Gives null when no -D argument of that name was passed.
        return System.getProperty(name);
    }
}
