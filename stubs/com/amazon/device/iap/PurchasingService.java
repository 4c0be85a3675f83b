// Stand-in for the Amazon in-app purchasing SDK together with the Amazon Appstore that it forwards
// to, which can't be had here. It answers unpaid, through the registered listener on the main
// thread: a stand-in user; the catalog's (standin.StoreCatalog) products for the asked SKUs, the
// rest unavailable; a purchase of a catalog SKU fails, of another SKU is an invalid SKU; no receipts.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import standin.StoreCatalog;

public final class PurchasingService {
    private static final UserData USER = new UserData("stand-in-user", "US");
    private static PurchasingListener sListener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        answer(new Runnable() {
            public void run() {
                sListener.onUserDataResponse(new UserDataResponse(requestId,
                        UserDataResponse.RequestStatus.SUCCESSFUL, USER));
            }
        });
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        JSONObject catalog = StoreCatalog.load();
        final Map<String, Product> products = new LinkedHashMap<String, Product>();
        final Set<String> unavailableSkus = new HashSet<String>(skus);
        for (Iterator<String> it = catalog.keys(); it.hasNext(); ) {
            String sku = it.next();
            JSONObject entry = catalog.optJSONObject(sku);
            if (skus.contains(sku) && entry != null) {
                products.put(sku, new Product(sku, entry.optString("title"),
                        entry.optString("description"), entry.optString("price")));
                unavailableSkus.remove(sku);
            }
        }
        answer(new Runnable() {
            public void run() {
                sListener.onProductDataResponse(new ProductDataResponse(
                        ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailableSkus));
            }
        });
        return requestId;
    }

    /**
     * A catalog SKU always fails here, with no receipt, unlike the Amazon store, where the user
     * can complete the purchase and get a receipt.
     */
    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final PurchaseResponse.RequestStatus status = StoreCatalog.load().has(sku)
                ? PurchaseResponse.RequestStatus.FAILED : PurchaseResponse.RequestStatus.INVALID_SKU;
        answer(new Runnable() {
            public void run() {
                sListener.onPurchaseResponse(new PurchaseResponse(requestId, USER, status, null));
            }
        });
        return requestId;
    }

    /**
     * The reset flag is ignored and the answer always has no receipts, while the Amazon SDK
     * returns the user's receipts, all of them when reset is true.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        answer(new Runnable() {
            public void run() {
                sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER,
                        new ArrayList<Receipt>(), false));
            }
        });
        return requestId;
    }

    /**
     * Only logs here, where the Amazon SDK reports the fulfillment to the store.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        Log.d("PurchasingService", "Fulfillment of " + receiptId + ": " + fulfillmentResult);
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }
}
