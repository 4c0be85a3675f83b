// Stand-in for the Unity engine's player, which hosts the game and is not built here: it keeps the
// activity that the engine runs in, and writes each message that a plug-in sends to the game's
// scripts to the log, tag "Unity", so that a run or a test can read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", gameObject + "." + method + ": " + message);
    }
}
