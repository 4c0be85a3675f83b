/*
 * Drives the Samsung variant of MainActivity and checks each message read back from
 * GameHost.nextUnityMessage. Before each test, the device-util activity is set up and setUp(true)
 * is called. Store answers are produced by calling the activity's static listeners directly.
 */
package com.lanvavik.iapsamsung;

import static org.junit.Assert.assertEquals;

import com.lanvavik.GameHost;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.InboxVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void startGame() {
        Robolectric.buildActivity(com.lanvavik.deviceutil.MainActivity.class).setup();
        MainActivity.setUp(true);
    }

    @Test
    public void listsTheCatalogsItems() throws Exception {
        MainActivity.requestProductData("a,b");
        // Without the catalog, the request fails with an empty payload, and the second request
        // then lists both items.
        assertEquals("InAppPurchase.ProductsRequestDidFail: ", GameHost.nextUnityMessage());
        GameHost.writeCatalog();
        MainActivity.requestProductData("a,b");
        assertEquals("InAppPurchase.ProductsReceived: a|Alpha|First|$1| |||b|Beta|Second|$2| ",
                GameHost.nextUnityMessage());
    }

    @Test
    public void paymentIsFailedUnlessTheStoreCompletesIt() throws Exception {
        MainActivity.purchaseProduct("a");
        assertEquals("InAppPurchase.ProductPurchaseFailed: a", GameHost.nextUnityMessage());
        // Error code 0 counts as success. The message names a although the empty PurchaseVo names
        // no item, so the SKU comes from the earlier purchaseProduct call.
        MainActivity.mPaymentListener.onPayment(new ErrorVo(0, ""), new PurchaseVo());
        assertEquals("InAppPurchase.ProductPurchased: a", GameHost.nextUnityMessage());
        // Error -1003 with no purchase object is also reported as a purchase of a.
        MainActivity.mPaymentListener.onPayment(new ErrorVo(-1003, "Already purchased"), null);
        assertEquals("InAppPurchase.ProductPurchased: a", GameHost.nextUnityMessage());
    }

    @Test
    public void restoresTheInbox() throws Exception {
        MainActivity.restorePurchase("com.lanvavik.monumentvalley");
        assertEquals("InAppPurchase.RestoreCompletedTransactionFailed: ", GameHost.nextUnityMessage());
        // A zero error code with an inbox of a and b restores both, comma-joined in inbox order.
        MainActivity.mRestorePurchaseListener.onGetItemInbox(new ErrorVo(0, ""),
                new ArrayList<InboxVo>(Arrays.asList(new InboxVo("a"), new InboxVo("b"))));
        assertEquals("InAppPurchase.RestoreCompletedTransactions: a,b", GameHost.nextUnityMessage());
    }
}
