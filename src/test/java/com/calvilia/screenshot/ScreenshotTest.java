/*
 * Checks that each static Screenshot entry point hands its content to other apps. Before every
 * test, setUp stores a fresh Robolectric activity in UnityPlayer.currentActivity. Each test then
 * calls one Screenshot method and takes the chooser intent that the activity started. It unwraps
 * the inner send intent and reads the stream URI back through the content resolver, comparing it
 * with what was passed in. The last test makes intent resolution fail and checks the toast text
 * shown instead.
 */
package com.calvilia.screenshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    /**
     * Every shared URI is expected to be this prefix followed by a file name, such as share.png or
     * default-remote-save.
     */
    private static final String provider = "content://com.calvilia.sushi.fileprovider/screenshots/";
    /**
     * Arbitrary payload, shared or mailed by the tests and compared byte for byte with what the
     * content resolver returns.
     */
    private final byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a window whose
        // decor view the screenshot test measures.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * getNextStartedActivity removes the started intent from the shadow, so each test reads it
     * once; the outer intent is the chooser and EXTRA_INTENT holds the real send intent.
     */
    private Intent sharedIntent() {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Reads the way a receiving app would, so the assertion also proves the file provider serves
     * the stored file.
     */
    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /**
     * Asserts the single-image send form before returning its one stream URI.
     */
    private Uri sharedImage() {
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Used by the mail test and the toast test; the mail test asserts these exact strings.
     */
    private void reportBug() {
        Screenshot.ReportBugByMailSaveFileOnUiThread("Report a bug", "support@calvilia.com", "Bug", "It broke", bytes);
    }

    @Test
    public void sharesPngBytesThroughTheFileProvider() throws Exception {
        Screenshot.SharePngByteArrayOnUiThread(bytes);

        Uri uri = sharedImage();
        // Both share methods are expected to write the same file name, share.png.
        assertEquals(provider + "share.png", uri.toString());
        assertArrayEquals(bytes, read(uri));
    }

    @Test
    public void sharesByteArrayImage() throws Exception {
        Screenshot.ShareByteArrayImage(bytes);

        Uri uri = sharedImage();
        assertEquals(provider + "share.png", uri.toString());
        assertArrayEquals(bytes, read(uri));
    }

    @Test
    public void sharesScreenshotOfTheWindow() throws Exception {
        Screenshot.ShareScreenshotOnUiThread();

        // The shared PNG is decoded so its size can be compared with the window; joining width and
        // height as "WxH" shows both in one failure message.
        byte[] png = read(sharedImage());
        Bitmap screenshot = BitmapFactory.decodeByteArray(png, 0, png.length);
        View window = activity.getWindow().getDecorView();
        assertEquals(window.getWidth() + "x" + window.getHeight(), screenshot.getWidth() + "x" + screenshot.getHeight());
    }

    @Test
    public void reportsBugByMailWithTheSaveFile() throws Exception {
        reportBug();

        // peek leaves the chooser in the shadow, so sharedIntent can still take it next.
        Intent chooser = shadowOf(activity).peekNextStartedActivity();
        assertEquals("Report a bug", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = sharedIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[]{"support@calvilia.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // The save bytes go out as a single stream under the name default-remote-save.
        assertEquals(provider + "default-remote-save", streams.get(0).toString());
        assertArrayEquals(bytes, read(streams.get(0)));
    }

    @Test
    public void committedResourceIdsResolveToTheAppsResources() {
        assertEquals("Sushi", activity.getString(R.string.app_name));
        assertEquals("filepaths", activity.getResources().getResourceEntryName(R.xml.filepaths));
        assertEquals("network_security_config",
                activity.getResources().getResourceEntryName(com.calvilia.sushi.resources.R.xml.network_security_config));
    }

    @Test
    public void toastsWhenNoAppTakesTheChooser() {
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // which is the case here, so the assertions expect a toast instead of a started chooser.
        shadowOf(activity.getApplication()).checkActivities(true);

        Screenshot.SharePngByteArrayOnUiThread(bytes);
        assertEquals("No App Available", ShadowToast.getTextOfLatestToast());
        // The mail call shows its own message, so the latest toast text must change.
        reportBug();
        assertEquals("No Mail App Available", ShadowToast.getTextOfLatestToast());
    }
}
