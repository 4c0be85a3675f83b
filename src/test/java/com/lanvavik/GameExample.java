package com.lanvavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.lanvavik.deviceutil.HeroWidgetBuilder;
import com.lanvavik.deviceutil.MainActivity;
import com.lanvavik.deviceutil.WidgetBroadcastReceiver;
import com.lanvavik.flurryanalytics.FlurryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The start: does Unity's part, with Robolectric as the Android host. Run it with
 * {@code mvn -q test -Dtest=GameExample -Drobolectric.logging=stdout}; what reaches the game, the
 * widget and the analytics shows in the log (tags Unity, HomeManager, Flurry, AmazonInsights).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void playTheGame() throws Exception {
        // What a device has: the stores' catalog, the game's save and the Play Store's billing service.
        Application app = RuntimeEnvironment.getApplication();
        GameHost.writeCatalog();
        GameHost.write(new File(app.getExternalFilesDir(null), HeroWidgetBuilder.DATA_FILE),
                "{\"lastPlayedLevel\":\"Intro\"}");
        GameHost.bindPlayStore(new PlayStoreStandIn(app));

        // Unity starts the launcher activity, and the game's scripts call the plug-ins.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();

        com.lanvavik.iap.MainActivity.setUp("the game's public key", true);
        shadowOf(Looper.getMainLooper()).idle();
        com.lanvavik.iap.MainActivity.requestProductData("a,b");
        GameHost.nextUnityMessage();
        com.lanvavik.iap.MainActivity.purchaseProduct("a");
        // The purchase screen is answered by a person who does not pay.
        shadowOf(launcher.get()).callOnActivityResult(com.lanvavik.iap.MainActivity.RC_REQUEST,
                Activity.RESULT_CANCELED, null);
        com.lanvavik.iap.MainActivity.restorePurchase("a");
        GameHost.nextUnityMessage();

        com.lanvavik.iapamazon.MainActivity.setUp(true);
        com.lanvavik.iapamazon.MainActivity.requestProductData("a,b");
        GameHost.nextUnityMessage();
        com.lanvavik.iapamazon.MainActivity.purchaseProduct("a");
        GameHost.nextUnityMessage();
        com.lanvavik.iapamazon.MainActivity.restorePurchase("a");
        GameHost.nextUnityMessage();

        com.lanvavik.iapsamsung.MainActivity.setUp(true);
        com.lanvavik.iapsamsung.MainActivity.requestProductData("a,b");
        GameHost.nextUnityMessage();
        com.lanvavik.iapsamsung.MainActivity.purchaseProduct("a");
        GameHost.nextUnityMessage();
        com.lanvavik.iapsamsung.MainActivity.restorePurchase(app.getPackageName());
        GameHost.nextUnityMessage();

        FlurryActivity.initSession("the game's Flurry key");
        FlurryActivity.logEventWithParams("level_complete,Intro,level,12,seconds");

        com.lanvavik.amazoninsights.MainActivity.initSession("the game's key", "its secret");
        com.lanvavik.amazoninsights.MainActivity.LogEventWithAttributesAndMetrics(
                "level_complete", "level", "Intro", "seconds", "12");
        com.lanvavik.amazoninsights.MainActivity.submitEvents();

        // The game goes to the background, which refreshes the hero widget; then its quick play is clicked.
        launcher.pause();
        app.sendBroadcast(new Intent().setClassName(app, WidgetBroadcastReceiver.class.getName())
                .putExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA", HeroWidgetBuilder.REQUEST_QUICK_PLAY));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started: " + shadowOf(app).getNextStartedActivity());
    }
}
