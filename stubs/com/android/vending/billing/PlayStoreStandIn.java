// Stand-in for the Play Store's in-app billing service, which can't be had here. It answers unpaid:
// billing is supported; details are given for the SKUs that the catalog (standin.StoreCatalog)
// holds; nothing is owned; a buy intent for a catalog SKU opens the purchase screen, which never
// takes payment, and a SKU that the catalog lacks is unavailable. Binding it to the billing
// service's intent is the device's part, done where the app runs (the example, the tests).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import standin.StoreCatalog;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ERROR = 6;

    private final Context mContext;

    public PlayStoreStandIn(Context context) {
        mContext = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        JSONObject catalog = StoreCatalog.load();
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject product = catalog.optJSONObject(sku);
                if (product != null) {
                    details.add(product.put("productId", sku).put("type", type).toString());
                }
            }
        } catch (JSONException e) {
            return answer(RESULT_ERROR);
        }
        Bundle answer = answer(RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!StoreCatalog.load().has(sku)) {
            return answer(RESULT_ITEM_UNAVAILABLE);
        }
        Intent purchaseScreen = new Intent(ACTION_PURCHASE_SCREEN)
                .setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle answer = answer(RESULT_OK);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = answer(RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    protected static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
