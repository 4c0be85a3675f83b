/*
 * Drives the Play billing plug-in through its static calls against a bound billing binder, reading
 * each answer the game gets through GameHost.nextUnityMessage. An RSA key pair is made once for
 * the class. Its public half is given to setUp and its private half signs purchase data here, so
 * IabHelper's check passes only for data signed by sign.
 */
package com.lanvavik.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStoreStandIn;
import com.lanvavik.GameHost;
import com.lanvavik.iap.util.IabHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static KeyPair sKeys;
    private ActivityController<com.lanvavik.deviceutil.MainActivity> mLauncher;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The pair is generated once in @BeforeClass, because every test must sign with the
        // partner of the key the plug-in was given.
        generator.initialize(1024);
        sKeys = generator.generateKeyPair();
    }

    private void startGame(IBinder playStore) throws Exception {
        GameHost.writeCatalog();
        GameHost.bindPlayStore(playStore);
        mLauncher = Robolectric.buildActivity(com.lanvavik.deviceutil.MainActivity.class).setup();
        // IabHelper decodes with Base64.DEFAULT, which also reads NO_WRAP text. Idling afterwards
        // runs the service-connection callback, so setup finishes before the test goes on.
        MainActivity.setUp(Base64.encodeToString(sKeys.getPublic().getEncoded(), Base64.NO_WRAP), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeGame() {
        // Tearing the launcher down gives its onDestroy the chance to release the plug-in before
        // the next test.
        mLauncher.pause().stop().destroy();
    }

    @Test
    public void listsTheProductsThatTheStoreKnows() throws Exception {
        startGame(new PlayStoreStandIn(RuntimeEnvironment.getApplication()));
        assertTrue(MainActivity.canMakePayment());
        MainActivity.requestProductData("a,b,unknown");
        // Fields are joined by "|" and products by "|||". "unknown" is not in the catalog, so it
        // is left out.
        assertEquals("InAppPurchase.ProductsReceived: a|Alpha|First|$1| |||b|Beta|Second|$2| ",
                GameHost.nextUnityMessage());
    }

    @Test
    public void purchaseScreenResultsReachTheGame() throws Exception {
        startGame(new PlayStoreStandIn(RuntimeEnvironment.getApplication()));
        MainActivity.purchaseProduct("a");
        ShadowActivity.IntentSenderRequest screen = shadowOf(mLauncher.get()).getLastIntentSenderRequest();
        assertEquals(MainActivity.RC_REQUEST, screen.requestCode);

        // The answers cover five cases. A cancel is reported as cancelled. Data signed with the
        // test key is purchased. A signature made over b's data fails verification. A payload of
        // "1" instead of payload("a") fails. Response 7 (already owned) with no data is still
        // expected to reach the game as purchased.
        assertEquals("InAppPurchase.ProductPurchaseCancelled: a", answer(Activity.RESULT_CANCELED, null));
        String paid = purchase("a", payload("a"));
        assertEquals("InAppPurchase.ProductPurchased: a", answer(Activity.RESULT_OK, result(paid, sign(paid))));
        assertEquals("InAppPurchase.ProductPurchaseFailed: a",
                answer(Activity.RESULT_OK, result(paid, sign(purchase("b", payload("b"))))));
        String wrongPayload = purchase("a", "1");
        assertEquals("InAppPurchase.ProductPurchaseFailed: a",
                answer(Activity.RESULT_OK, result(wrongPayload, sign(wrongPayload))));
        assertEquals("InAppPurchase.ProductPurchased: a", answer(Activity.RESULT_OK,
                new Intent().putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)));

        // The store refuses a buy intent for "unknown", so the failure is reported at once without
        // any screen.
        MainActivity.purchaseProduct("unknown");
        assertEquals("InAppPurchase.ProductPurchaseFailed: unknown", GameHost.nextUnityMessage());
    }

    @Test
    public void restoreWithNothingOwnedFails() throws Exception {
        startGame(new PlayStoreStandIn(RuntimeEnvironment.getApplication()));
        MainActivity.requestProductData("a,b,unknown");
        GameHost.nextUnityMessage();
        // The default binder owns nothing, so restore fails and reports back the SKU "x" it was
        // given.
        MainActivity.restorePurchase("x");
        assertEquals("InAppPurchase.RestoreCompletedTransactionFailed: x", GameHost.nextUnityMessage());
    }

    @Test
    public void restoresTheOwnedPurchasesWhoseSignatureVerifies() throws Exception {
        final String a = purchase("a", payload("a"));
        final String b = purchase("b", payload("b"));
        final String unknown = purchase("unknown", payload("unknown"));
        // This binder serves two pages: a and b first with token "next", then unknown with no
        // token. b carries the signature made over a's data, so verification drops it and the
        // restore lists a,unknown.
        startGame(new PlayStoreStandIn(RuntimeEnvironment.getApplication()) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = answer(0);
                boolean firstPage = token == null;
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                        new ArrayList<String>(firstPage ? Arrays.asList(a, b) : Arrays.asList(unknown)));
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(
                        firstPage ? Arrays.asList(sign(a), sign(a)) : Arrays.asList(sign(unknown))));
                owned.putString("INAPP_CONTINUATION_TOKEN", firstPage ? "next" : null);
                return owned;
            }
        });
        MainActivity.requestProductData("a,b,unknown");
        GameHost.nextUnityMessage();
        MainActivity.restorePurchase("x");
        assertEquals("InAppPurchase.RestoreCompletedTransactions: a,unknown", GameHost.nextUnityMessage());
    }

    private String answer(int resultCode, Intent data) throws InterruptedException {
        shadowOf(mLauncher.get()).callOnActivityResult(MainActivity.RC_REQUEST, resultCode, data);
        return GameHost.nextUnityMessage();
    }

    /**
     * The extras mirror what the purchase screen returns: response 0, the purchase data and its
     * signature.
     */
    private static Intent result(String purchaseData, String signature) {
        return new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, purchaseData)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, signature);
    }

    private static String purchase(String sku, String payload) {
        return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}";
    }

    /** The payload that the plug-in gives a purchase of the SKU. */
    private static String payload(String sku) {
        // For example, "ab" reverses to "ba", whose hashCode is 98*31+97 = 3135, so the payload is
        // "3135".
        return "" + new StringBuilder(sku).reverse().toString().hashCode();
    }

    /**
     * Signs with SHA1withRSA, the algorithm verifyPurchase checks, and encodes without line
     * breaks.
     */
    private static String sign(String data) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(sKeys.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
