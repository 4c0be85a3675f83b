/*
 * Checks that IabHelper's setup, in a Robolectric app with no billing service, ends with the
 * billing-unavailable response.
 */
package com.lanvavik.iap.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    @Test
    public void setupFailsWithoutABillingService() {
        // A final one-slot array lets the anonymous listener hand back its result; if the listener
        // never runs, it stays null.
        final IabResult[] setup = new IabResult[1];
        new IabHelper(RuntimeEnvironment.getApplication(), "key").startSetup(
                new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        setup[0] = result;
                    }
                });
        // Runs the tasks queued on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, setup[0].getResponse());
    }
}
