/*
 * Vibrates the device for the given number of milliseconds through the vibrator system service of
 * Unity's current activity.
 */
package com.calvilia.sushi;

import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

class UnityVibration {
    @SuppressWarnings("unused")
    public void Vibration(long milliseconds) {
        Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
