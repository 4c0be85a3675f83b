/*
 * Drives the Amazon variant of MainActivity and checks each message read back from
 * GameHost.nextUnityMessage. Before each test, the device-util activity is set up and setUp(true)
 * is called. Product requests fail until GameHost writes the catalog. A purchase fails until a
 * successful response with an entitled receipt is fed to the purchase listener. A restore reports
 * only the receipts that are not cancelled.
 */
package com.lanvavik.iapamazon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.lanvavik.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The fixed user is attached to the hand-made store responses below.
     */
    private static final UserData USER = new UserData("user", "US");

    @Before
    public void startGame() {
        Robolectric.buildActivity(com.lanvavik.deviceutil.MainActivity.class).setup();
        MainActivity.setUp(true);
    }

    @Test
    public void listsTheCatalogsProducts() throws Exception {
        MainActivity.requestProductData("a,b,unknown");
        // Before writeCatalog, the request is expected to fail with an empty payload.
        assertEquals("InAppPurchase.ProductsRequestDidFail: ", GameHost.nextUnityMessage());
        GameHost.writeCatalog();
        MainActivity.requestProductData("a,b,unknown");
        // The unknown SKU is absent. Each product is its SKU, title, description, price and a
        // single space, joined by bars, and products are separated by three bars.
        assertEquals("InAppPurchase.ProductsReceived: a|Alpha|First|$1| |||b|Beta|Second|$2| ",
                GameHost.nextUnityMessage());
    }

    @Test
    public void purchaseIsFailedUnlessTheStoreEntitles() throws Exception {
        GameHost.writeCatalog();
        MainActivity.purchaseProduct("a");
        assertEquals("InAppPurchase.ProductPurchaseFailed: a", GameHost.nextUnityMessage());
        // The store stub only fails purchases, so success is produced by calling the listener
        // directly with an entitled receipt.
        MainActivity.mPurchaseListener.onPurchaseResponse(new PurchaseResponse(new RequestId(), USER,
                PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt("r1", "a", ProductType.ENTITLED, false)));
        assertEquals("InAppPurchase.ProductPurchased: a", GameHost.nextUnityMessage());
    }

    @Test
    public void restoresTheReceiptsThatAreNotCancelled() throws Exception {
        // Runs the work queued on the main looper during setup before the restore.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.restorePurchase("x");
        assertEquals("InAppPurchase.RestoreCompletedTransactionFailed: ", GameHost.nextUnityMessage());
        MainActivity.mPurchaseListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(new RequestId(),
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, Arrays.asList(
                        new Receipt("r1", "a", ProductType.ENTITLED, false),
                        new Receipt("r2", "b", ProductType.ENTITLED, true),
                        new Receipt("r3", "c", ProductType.ENTITLED, false)), false));
        // The cancelled r2 is dropped, and the remaining SKUs are joined with commas in receipt
        // order.
        assertEquals("InAppPurchase.RestoreCompletedTransactions: a,c", GameHost.nextUnityMessage());
    }
}
