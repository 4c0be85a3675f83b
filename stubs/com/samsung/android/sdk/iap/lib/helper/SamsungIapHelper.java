// Stand-in for the Samsung IAP library's helper together with Samsung's store, which can't be had
// here. It answers unpaid, in every mode, through the listener on the main thread: the item list is
// the catalog's (standin.StoreCatalog) entries from start to end, counted from 1; a payment never
// completes; the inbox is empty.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnGetInboxListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.InboxVo;
import com.samsung.android.sdk.iap.lib.vo.ItemVo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import standin.StoreCatalog;

public class SamsungIapHelper {
    private static final int ERROR_NONE = 0;
    private static final int ERROR_PAYMENT_CANCELED = 1;
    private static SamsungIapHelper sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * This stub ignores the context and the mode, which the library uses to reach the store and to
     * set its operation mode.
     */
    public static SamsungIapHelper getInstance(Context context, int mode) {
        if (sInstance == null) {
            sInstance = new SamsungIapHelper();
        }
        return sInstance;
    }

    /**
     * Only the 1-based position range applies here; itemType, mode and showErrorDialog are
     * ignored, whereas the library filters the list by item type.
     */
    public void getItemList(int startNum, int endNum, String itemType, int mode,
            final OnGetItemListener listener, boolean showErrorDialog) {
        JSONObject catalog = StoreCatalog.load();
        final ArrayList<ItemVo> items = new ArrayList<ItemVo>();
        int number = 1;
        for (Iterator<String> it = catalog.keys(); it.hasNext(); number++) {
            String sku = it.next();
            JSONObject entry = catalog.optJSONObject(sku);
            if (number >= startNum && number <= endNum && entry != null) {
                items.add(new ItemVo(sku, entry.optString("title"), entry.optString("description"),
                        entry.optString("price")));
            }
        }
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onGetItem(new ErrorVo(ERROR_NONE, ""), items);
            }
        });
    }

    public void startPayment(String itemId, boolean showSuccessDialog, final OnPaymentListener listener) {
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onPayment(new ErrorVo(ERROR_PAYMENT_CANCELED,
                        "Payment canceled: the stand-in store takes no payment"), null);
            }
        });
    }

    public void getItemInboxList(String itemIds, final OnGetInboxListener listener) {
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onGetItemInbox(new ErrorVo(ERROR_NONE, ""), new ArrayList<InboxVo>());
            }
        });
    }
}
