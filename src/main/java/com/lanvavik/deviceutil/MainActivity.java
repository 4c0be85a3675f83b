package com.lanvavik.deviceutil;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The app's launcher activity: the Unity player, handing the activity's callbacks on to the
 * plug-ins that take them.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onResume() {
        super.onResume();
        com.lanvavik.iapamazon.MainActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        new HeroWidgetBuilder(this).setGroupedList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.lanvavik.iap.MainActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        com.lanvavik.iap.MainActivity.onDestroy();
        super.onDestroy();
    }
}
