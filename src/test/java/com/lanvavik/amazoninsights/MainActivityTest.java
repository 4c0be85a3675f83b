/*
 * Checks that the analytics plug-in, once the launcher activity is set up and a session has
 * started, logs each recorded event on submit under the AmazonInsights tag, in the order it was
 * recorded.
 */
package com.lanvavik.amazoninsights;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void recordsEventsWithAttributesAndMetricsThenSubmitsThem() {
        Robolectric.buildActivity(com.lanvavik.deviceutil.MainActivity.class).setup();
        MainActivity.initSession("key", "secret");
        MainActivity.logEvent("start");
        // Names and values arrive as comma lists paired by position. The expected output shows the
        // metric "12abc" kept as 12 and "x" becoming 0.
        MainActivity.LogEventWithAttributesAndMetrics("e", "level,mode", "3,hard", "score,time", "12abc,x");
        MainActivity.submitEvents();
        List<ShadowLog.LogItem> submitted = ShadowLog.getLogsForTag("AmazonInsights");
        assertEquals(2, submitted.size());
        assertEquals("submitted start attributes {} metrics {}", submitted.get(0).msg);
        assertEquals("submitted e attributes {level=3, mode=hard} metrics {score=12, time=0}", submitted.get(1).msg);
    }
}
