/*
 * Checks under Robolectric that UnityVibration.Vibration runs the vibrator of the activity in
 * UnityPlayer.currentActivity for the requested time.
 */
package com.calvilia.sushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class UnityVibrationTest {
    @Test
    public void vibratesThePhoneForTheGivenMilliseconds() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        new UnityVibration().Vibration(250);

        // The service comes from that same activity, so its shadow records the vibration that
        // Vibration started.
        ShadowVibrator vibrator = shadowOf((Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());
    }
}
