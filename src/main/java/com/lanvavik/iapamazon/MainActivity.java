/*
 * Connects a Unity game to Amazon In-App Purchasing. Unity calls the static entry points (setUp,
 * requestProductData, purchaseProduct, restorePurchase), which start requests on
 * PurchasingService. The registered listener receives the asynchronous responses and reports each
 * result to the Unity game object "InAppPurchase" through UnitySendMessage. Entry points and
 * listener share state through static fields. setUp has to run first: it registers the listener
 * and sets mStartUpComplete, which onResume, purchaseProduct and restorePurchase check before
 * doing anything.
 */
package com.lanvavik.iapamazon;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so all callers and the listener share one set of purchase state per
 * loaded class.
 */
public class MainActivity {
    //A flag we set when first app start up complete.
    private static boolean mStartUpComplete = false;

    //The SKUs found by the current restore, taken from the user's
    //non-cancelled receipts.
    private static Set<String> mSkuToRestore;

    //Flag to indicate the product data is successfully received
    private static boolean mReceivedProductData = false;
    /**
     * Product text sent to Unity. onProductDataResponse builds it, and requestProductData resends
     * it once mReceivedProductData is true.
     */
    private static String mProductData = "";
    //A list of skus that we will send to GetProductData API, taken from
    //the first parameter passed to requestProductData.
    private static List<String> mSkuIdentifiers;


    //Keep track of the Amazon user id and current marketplace between calls
    private static String mCurrentUserId;
    private static String mCurrentMarketplace;

    /**
     * Only one pending purchase is tracked. A second purchaseProduct call before the response
     * arrives overwrites it, and the failure and already-purchased replies then name the later
     * SKU.
     */
    private static String mCurrentPurchasingSKU;

    //Whether debug messages are written to the log
    private static boolean mLogEnable = false;


    /**
     * Captured in setUp. Only its application context is used, to register the listener.
     */
    private static Activity unityActivity;

    /**
     * The listener that handles IAP callbacks and forwards the results to Unity.
     */
    static PurchasingListener mPurchaseListener = new PurchasingListener() {
        /**
         * The user data response contains the Amazon userId and marketplace
         */
        @Override
        public void onUserDataResponse(final UserDataResponse response) {
            Log("onGetUserDataResponse: requestId ("
                    + response.getRequestId()
                    + ") userIdRequestStatus: "
                    + response.getRequestStatus()
                    + ")");
            final UserDataResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    Log("onUserDataResponse: get user id ("
                            + response.getUserData().getUserId()
                            + ", marketplace ("
                            + response.getUserData().getMarketplace()
                            + ") ");
                    // restorePurchase refuses to run while mCurrentUserId is null, so this success
                    // path is what lets restores start.
                    SetAmazonId(response.getUserData().getUserId(),
                            response.getUserData().getMarketplace());
                    break;

                case FAILED:
                case NOT_SUPPORTED:
                    Log("onUserDataResponse failed, status code is "
                                    + status
                    );
                    // Clearing the id makes restorePurchase report
                    // RestoreCompletedTransactionFailed until a later successful user data
                    // response.
                    SetAmazonId(null, null);
                    break;
            }
        }

        @Override
        public void onProductDataResponse(final ProductDataResponse response) {

            final ProductDataResponse.RequestStatus status = response.getRequestStatus();

            Log("onProductDataResponse: RequestStatus (" + status + ")");

            switch (status) {

                case SUCCESSFUL:
                    Log("onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
                    Log("onProductDataResponse: " + response.getProductData().size() + " available skus");
                    Log("onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");
                    // Reset so a repeated successful response replaces the earlier text instead of
                    // appending to it.
                    mProductData = "";
                    // send product data to Unity
                    Map<String, Product> products = response.getProductData();
                    for (Map.Entry<String, Product> entry : products.entrySet()) {
                        Product p = entry.getValue();
                        Log(" Key " + entry.getKey() + " Product " + p.toString());
                        // Each product adds "sku|title|description|price| " and then "|||". For
                        // products A and B the text is "A|tA|dA|p1| |||B|tB|dB|p2| |||" before the
                        // trim below.
                        mProductData += p.getSku() + "|" + p.getTitle() + "|" + p.getDescription() + "|" + p.getPrice() + "| ";
                        mProductData += "|||";
                    }

                    if (mProductData.length() > 0) {
                        // Drops only the final "|||", leaving "A|tA|dA|p1| |||B|tB|dB|p2| " from
                        // the example above.
                        mProductData = mProductData.substring(0, mProductData.length() - 3);
                        Log("All SKU " + mProductData);
                        // From now on requestProductData skips the service call and resends the
                        // cached text.
                        mReceivedProductData = true;
                        UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsReceived", mProductData);
                    } else {
                        // A success with no available SKUs is reported as a failure, and
                        // mReceivedProductData stays false so a later request queries again.
                        UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsRequestDidFail", "");
                    }

                    break;

                case FAILED:
                case NOT_SUPPORTED:
                    Log("onProductDataResponse: failed, should retry request");
                    UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsRequestDidFail", "");
                    break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {

            Log("onPurchaseUpdatesResponse: requestId ("
                    + response.getRequestId()
                    + ") purchaseUpdatesResponseStatus ("
                    + response.getRequestStatus()
                    + ") userId ("
                    + response.getUserData().getUserId()
                    + ")");

            final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

            switch (status) {

                case SUCCESSFUL:

                    //store the user id and market place
                    SetAmazonId(response.getUserData().getUserId(),
                            response.getUserData().getMarketplace());

                    Log("onProductDataResponse: receipts " + response.getReceipts().size() + " hasMore " + response.hasMore());

                    // Relies on restorePurchase having created mSkuToRestore before this response
                    // arrives.
                    for (final Receipt receipt : response.getReceipts()) {

                        Log("Receipt " + receipt.toString() + " cancelled " + receipt.isCanceled());

                        // Cancelled receipts are skipped, so a SKU is restored only if it has at
                        // least one non-cancelled receipt.
                        if (!receipt.isCanceled() && !mSkuToRestore.contains(receipt.getSku())) {
                            mSkuToRestore.add(receipt.getSku());
                        }

                    }

                    if (response.hasMore()) {
                        // Fetches the next page. Its response comes back to this method and adds
                        // to the same set, so only the final page sends the result to Unity.
                        PurchasingService.getPurchaseUpdates(false);
                    } else {
                        //All receipts received: send the restored SKUs to Unity
                        //as a comma separated list
                        if (mSkuToRestore.size() > 0) {
                            String skus = "";
                            Iterator<String> it = mSkuToRestore.iterator();
                            while (it.hasNext()) {
                                String sku = it.next();
                                skus = skus + sku + ",";
                            }
                            // Removes the trailing comma: {a, b} builds "a,b," and sends "a,b".
                            // The order follows HashSet iteration, not receipt order.
                            skus = skus.substring(0, skus.length() - 1);
                            Log("Restored success " + skus);
                            UnityPlayer.UnitySendMessage("InAppPurchase", "RestoreCompletedTransactions", skus);
                        } else {
                            Log("Restored failed");
                            // A successful request with no non-cancelled receipts is reported with
                            // the same message as a failed request.
                            UnityPlayer.UnitySendMessage("InAppPurchase", "RestoreCompletedTransactionFailed", "");
                        }
                    }

                    break;

                case FAILED:
                case NOT_SUPPORTED:
                    Log("onProductDataResponse: failed, should retry request");
                    UnityPlayer.UnitySendMessage("InAppPurchase", "RestoreCompletedTransactionFailed", "");
                    break;
            }
        }

        /**
         * Handles the result of a purchase request, fulfills entitled
         * purchases and reports the outcome to Unity.
         */
        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {

            final String  requestId = response.getRequestId().toString();
            final String  userId = response.getUserData().getUserId();
            final PurchaseResponse.RequestStatus status = response.getRequestStatus();

            Log("onPurchaseResponse1: requestId (" + requestId
                    + ") userId (" + userId
                    + ") purchaseRequestStatus (" + status + ")");

            switch (status) {
                case SUCCESSFUL:
                    //Grant the receipt
                    final Receipt receipt = response.getReceipt();

                    Log("onPurchaseResponse: receipt json:" + receipt.toJSON());

                    // Only entitlements that are not cancelled are marked FULFILLED here. Every
                    // successful receipt, of any type, still produces ProductPurchased below.
                    if (receipt.getProductType() == ProductType.ENTITLED && !receipt.isCanceled()) {
                        try {
                            Log("onPurchaseResponse: notifyFulfillment");
                            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                        } catch (Throwable ce) {
                            // The failure is only logged. Unity is still told the product was
                            // purchased.
                            Log("Failed to grant entitlement purchase, with error " + ce.getMessage());
                        }
                    }

                    // UnitySendMessage:
                    //          -Game Object TAG
                    //          -The name of function that receive the message
                    //          -The sku of the item that user made the purchase
                    UnityPlayer.UnitySendMessage("InAppPurchase", "ProductPurchased", receipt.getSku());
                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    Log("onPurchaseResponse: failed so remove purchase request from local storage");

                    // Failed responses are reported with the SKU stored by purchaseProduct, as the
                    // receipt is not read in these branches.
                    UnityPlayer.UnitySendMessage("InAppPurchase", "ProductPurchaseFailed", mCurrentPurchasingSKU);

                    break;
                case INVALID_SKU:
                    Log("onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                    UnityPlayer.UnitySendMessage("InAppPurchase", "ProductPurchaseFailed", mCurrentPurchasingSKU);
                    break;
                case ALREADY_PURCHASED:
                    Log("onPurchaseResponse: already purchased");
                    // An item the user already owns is reported to Unity as a successful purchase
                    // of the stored SKU.
                    UnityPlayer.UnitySendMessage("InAppPurchase", "ProductPurchased", mCurrentPurchasingSKU);
                    break;
            }
        }
    };

    public static void setUp(boolean shouldLog){
        // Later calls do nothing, so their shouldLog value is ignored and the listener is
        // registered only once.
        if(!mStartUpComplete) {

            unityActivity = UnityPlayer.currentActivity;

            // Set before the first Log call so setUp's own message follows the chosen setting.
            mLogEnable = shouldLog;
            Log("setUp " + mLogEnable);

            mStartUpComplete = true;

            // Register the listener, then request the user data
            PurchasingService.registerListener(unityActivity.getApplicationContext(), mPurchaseListener);
            // Called after mStartUpComplete is set to true; otherwise onResume's guard would skip
            // the user data request.
            onResume();
        }
    }

    /**
     * Asks for fresh user data, which arrives in onUserDataResponse. Before setUp has run it does
     * nothing.
     */
    public static void onResume() {
        if (mStartUpComplete){
            PurchasingService.getUserData();
        }
    }

    public static void Log(String s) {
        if (mLogEnable){
            android.util.Log.d("IAP_AMAZON", s);
        }
    }

    public static void SetAmazonId(String userId, String marketPlace){
        mCurrentUserId = userId;
        mCurrentMarketplace = marketPlace;
    }

    // requestProductData will request data for all SKU user passed, separated by ",".
    public static void requestProductData(String allSkuParam)
    {
        // Once product data has arrived, the parameter is ignored and the cached text is sent
        // instead.
        if (mReceivedProductData == false) {
            String[] allSKUs = allSkuParam.split(",");
            Log("requestProductData " + allSkuParam);
            // The list is taken only on the first call. If the first call passes "a,b" and a later
            // one passes "c", the later request still asks for a and b.
            if (mSkuIdentifiers == null) {
                mSkuIdentifiers = Arrays.asList(allSKUs);
            }

            // Copied into a set, so a SKU repeated in the parameter is requested once.
            final Set<String> productSkus = new HashSet<String>();
            for( int i = 0; i < mSkuIdentifiers.size(); i++) {
                productSkus.add( mSkuIdentifiers.get(i));
            }

            PurchasingService.getProductData(productSkus);
        } else {
            UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsReceived", mProductData);
        }
    }

    // purchaseProduct will ask to buy the sku user passed as parameter.
    public static void purchaseProduct(String sku) {

        // Before setUp the request is dropped without any message to Unity.
        if (mStartUpComplete) {
            try {
                // Stored before the request so the failure and already-purchased branches of
                // onPurchaseResponse can name the SKU.
                mCurrentPurchasingSKU = sku;
                Log("purchaseProduct " + mCurrentPurchasingSKU);
                // A thrown exception is only printed, and Unity gets no purchase message for it.
                PurchasingService.purchase(mCurrentPurchasingSKU);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // restorePurchase will ask to restore any purchase before.
    public static void restorePurchase(String param){
        // Before setUp nothing is requested and Unity receives no reply.
        if (mStartUpComplete){
            //A restore needs a signed in user
            if (mCurrentUserId != null){

                Log("restorePurchase");

                mSkuToRestore = null;
                // A fresh set per restore keeps SKUs from an earlier restore out of this one's
                // result.
                mSkuToRestore = new HashSet<String>();

                // Reset so that all receipts are returned from the start.
                PurchasingService.getPurchaseUpdates(true);
            } else {
                Log("restorePurchase. User not signed in");
                UnityPlayer.UnitySendMessage("InAppPurchase", "RestoreCompletedTransactionFailed", "");
            }
        }

    }

}
