/*
 * Checks the hero widget from both sides: the entries logged under the HomeManager tag when the
 * launcher pauses, and the activity started when each entry is clicked.
 */
package com.lanvavik.deviceutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanvavik.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeroWidgetTest {
    @Test
    public void pausingTheGameShowsTheLastLevelPlayed() throws Exception {
        // The save names "Intro", yet the first entry reads "The Garden". "Bonus" is shown as it
        // is, and with no save the entry reads "No levels played".
        List<String> shown = shownAfterPause("Intro");
        assertEquals(3, shown.size());
        assertTrue(shown.get(0).startsWith("Last Level / You last played The Garden / "));
        assertTrue(shown.get(1).startsWith("Merchandise / Prints & Merchandise. / "));
        assertTrue(shown.get(2).startsWith("Fan Art / Art and other creativeness by fans of the game. / "));
        String[] clicks = {"REQUEST_QUICK_PLAY", "REQUEST_MERCHANDISE", "REQUEST_FAN_ART"};
        for (int i = 0; i < 3; i++) {
            // Each logged entry holds four parts separated by " / ": a title, a text, an image URI
            // and the click data. The image URI must name a file that exists.
            String[] entry = shown.get(i).split(" / ");
            assertTrue(new File(Uri.parse(entry[2]).getPath()).isFile());
            assertEquals(clicks[i], entry[3]);
        }
        assertTrue(shownAfterPause("Bonus").get(0).startsWith("Last Level / You last played Bonus / "));
        assertTrue(shownAfterPause(null).get(0).startsWith("Last Level / No levels played / "));
    }

    /**
     * Each call builds a new launcher and deletes the save first, so passing null tests the case
     * with no save. The log is cleared before the pause, so only that pause's entries are
     * returned.
     */
    private static List<String> shownAfterPause(String lastPlayedLevel) throws Exception {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        File save = new File(launcher.get().getExternalFilesDir(null), HeroWidgetBuilder.DATA_FILE);
        save.delete();
        if (lastPlayedLevel != null) {
            GameHost.write(save, "{\"lastPlayedLevel\":\"" + lastPlayedLevel + "\"}");
        }
        ShadowLog.clear();
        launcher.pause();
        List<String> shown = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HomeManager")) {
            shown.add(item.msg);
        }
        return shown;
    }

    @Test
    public void widgetClicksOpenTheGameOrTheSites() {
        Application app = RuntimeEnvironment.getApplication();
        Intent quickPlay = click(app, HeroWidgetBuilder.REQUEST_QUICK_PLAY);
        assertEquals(MainActivity.class.getName(), quickPlay.getComponent().getClassName());
        // Quick play must carry exactly NEW_TASK and SINGLE_TOP. The receiver starts the activity
        // from a non-activity context, which requires NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, quickPlay.getFlags());
        Intent merchandise = click(app, HeroWidgetBuilder.REQUEST_MERCHANDISE);
        assertEquals(Intent.ACTION_VIEW, merchandise.getAction());
        assertEquals("http://bit.ly/mvswag", merchandise.getDataString());
        // The other two entries open web pages with ACTION_VIEW.
        assertEquals("http://bit.ly/mvfans", click(app, HeroWidgetBuilder.REQUEST_FAN_ART).getDataString());
    }

    /** Clicks a widget entry as the home screen does: a broadcast to the receiver's class. */
    private static Intent click(Application app, String data) {
        // The broadcast names the receiver's class, so only that receiver gets it. Idling the main
        // looper runs the receiver, and the activity it started is then read back.
        app.sendBroadcast(new Intent().setClassName(app, WidgetBroadcastReceiver.class.getName())
                .putExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA", data));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
