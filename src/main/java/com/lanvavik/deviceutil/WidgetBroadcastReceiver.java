/*
 * Receives taps on the home-screen widget entries and routes each one by the data string on its
 * intent. The quick-play request opens MainActivity; the merchandise and fan-art requests each
 * open a fixed web page in a browser.
 */
package com.lanvavik.deviceutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class WidgetBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "lanvavik-deviceutils";
    private static final String MERCHANDISE_URL = "http://bit.ly/mvswag";
    private static final String FAN_ART_URL = "http://bit.ly/mvfans";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // This extra holds the string that HeroWidgetBuilder set as the entry's data; a value
        // matching none of the three constants is logged and ignored.
        String data = intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA");
        Log.d(TAG, "Click received! List Item: " + data);
        if (data.equals(HeroWidgetBuilder.REQUEST_QUICK_PLAY)) {
            launchApp(context);
        } else if(data.equals(HeroWidgetBuilder.REQUEST_MERCHANDISE)) {
            launchSite(context, MERCHANDISE_URL);
        } else if(data.equals(HeroWidgetBuilder.REQUEST_FAN_ART)){
            launchSite(context, FAN_ART_URL);
        }
    }

    private void launchApp (Context context) {
        Log.d(TAG, "Launching App");
        Intent launchIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because a receiver's context is not an activity; SINGLE_TOP reuses
        // the activity if it is already on top instead of stacking another copy.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(launchIntent);
    }
    private void launchSite (Context context, String url) {
        Log.d(TAG, "Launching URL");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }
}
