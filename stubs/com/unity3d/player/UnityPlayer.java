// Stand-in for Unity's UnityPlayer: only the field the plugin reads. The game's Unity build brings the real class.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
