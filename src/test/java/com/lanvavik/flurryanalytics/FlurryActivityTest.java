/*
 * Checks how an event string of an id followed by value,key pairs reaches the log:
 * "id,v1,k1,v2,k2" must appear as the map {k1=v1, k2=v2}.
 */
package com.lanvavik.flurryanalytics;

import static org.junit.Assert.assertEquals;

import com.lanvavik.deviceutil.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Flurry is initialised once per test JVM: its tests stay here. */
@RunWith(RobolectricTestRunner.class)
public class FlurryActivityTest {
    @Test
    public void logsEventsWithTheirParameters() {
        Robolectric.buildActivity(MainActivity.class).setup();
        FlurryActivity.initSession("key");
        FlurryActivity.logEvent("start");
        ShadowLog.clear();
        FlurryActivity.logEventWithParams("id,v1,k1,v2,k2");
        // The map line is the second line logged under the tag after the clear.
        assertEquals("logEventWithMap id params {k1=v1, k2=v2}", ShadowLog.getLogsForTag("Flurry").get(1).msg);
    }
}
