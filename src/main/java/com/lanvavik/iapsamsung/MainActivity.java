/*
 * A static bridge between a Unity game and the Samsung in-app purchase helper. setUp must run
 * first: it takes Unity's current activity and creates the helper. Product-list, purchase and
 * restore requests are passed to the helper, and each listener reports the outcome as a string
 * message to the Unity object "InAppPurchase". Static fields shared across calls hold the SKU
 * being bought and the cached product string.
 */
package com.lanvavik.iapsamsung;

import android.app.Activity;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetInboxListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.InboxVo;
import com.samsung.android.sdk.iap.lib.vo.ItemVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class MainActivity {
	public static Activity unityActivity;

	/**
	 * mStartUpComplete makes repeat setUp calls return early and keep the first helper.
	 * purchaseProduct and restorePurchase do nothing until it is set.
	 */
	private static boolean mLogEnable = false,  mStartUpComplete = false;

	/**
	 * Holds the SKU from the latest purchaseProduct call, which the payment listener echoes back;
	 * a second purchase before the callback overwrites it.
	 */
	private static String mCurrentPurchasingSKU;

	private static SamsungIapHelper mIapHelper;

	private static int mIapMode = 1;

	public static void setUp(boolean log) {

		if( mStartUpComplete )
			return;

		unityActivity = UnityPlayer.currentActivity;

		mLogEnable = log;
		// The log flag also chooses the mode given to the helper: true gives 1, false gives 0.
		mIapMode = mLogEnable ? 1 : 0;

		Log("setUp " + log);

		mIapHelper = SamsungIapHelper.getInstance(unityActivity, mIapMode);

		mStartUpComplete = true;

	}

	public static void Log(String message) {
		if( mLogEnable )
			Log.d("IAP_SAMSUNG", message);
	}


	/**
	 * Once a product fetch succeeds, later requests answer at once from mProductData and never
	 * call the helper again.
	 */
	private static boolean mReceivedProductData = false;
	private static String mProductData = "";
	public static void requestProductData(String products) {
		if( !mReceivedProductData )
		{
			Log("requestProductData " + products);
			// The products argument is only logged; the helper call always uses fixed arguments.
			mIapHelper.getItemList(1, 15, "10", mIapMode, mProductDataListener, false);
		}
		else
		{
			UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsReceived", mProductData);
		}
	}

	static OnGetItemListener mProductDataListener = new OnGetItemListener() {
		@Override
		public void onGetItem(ErrorVo _errorVo, ArrayList<ItemVo> _itemList) {
			// A null error object is treated as a failed fetch.
			if (_errorVo != null) {
				if (_errorVo.getErrorCode() == 0) {
					Log("Found items " + _itemList.size());
					mProductData = "";
					for (ItemVo item : _itemList) {
						Log("mProductDataListener inbox " + item.toString());
						// Each item becomes "id|name|desc|price| " plus a "|||" separator; with
						// items A and B the final string is "A|nA|dA|pA| |||B|nB|dB|pB| " after
						// the last separator is cut.
						mProductData += item.getItemId() + "|" + item.getItemName() + "|" + item.getItemDesc() + "|" + item.getItemPriceString() + "| ";
						mProductData += "|||";
					}

					// An empty item list leaves the string empty, so failure is reported and
					// nothing is cached.
					if( mProductData.length() > 0 )
					{
						mProductData = mProductData.substring(0, mProductData.length() - 3);
						Log("All SKU " + mProductData);
						mReceivedProductData = true;
						UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsReceived", mProductData);
					}
					else
					{
						UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsRequestDidFail", "");
					}


				} else {
					Log("Error getting product data " + _errorVo.getErrorCode() + " " + _errorVo.toString());
					UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsRequestDidFail", "");

				}
			}
			else
			{
				Log("Error getting product data ");
				UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsRequestDidFail", "");
			}
		}
	};



	public static void purchaseProduct(String sku) {

		if( !mStartUpComplete )
			return;

		try {
			mCurrentPurchasingSKU = sku;
			Log("purchaseProduct " + mCurrentPurchasingSKU);
			// An exception here is only printed, so Unity receives no purchase message for that
			// SKU.
			mIapHelper.startPayment(mCurrentPurchasingSKU, true, mPaymentListener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	static OnPaymentListener mPaymentListener = new OnPaymentListener() {
		@Override
		public void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo) {

			// Any other error code, or a null error object, reports failure with the stored SKU.
			if (_errorVo != null) {
				Log("mPaymentListener " + _errorVo.getErrorCode() + " " + _errorVo.toString());

				if (_errorVo.getErrorCode() == 0 || _errorVo.getErrorCode() == -1003 )
				{
					// error code -1003 is also reported as a completed purchase
					UnityPlayer.UnitySendMessage("InAppPurchase", "ProductPurchased", mCurrentPurchasingSKU);
				}
				else
				{
					UnityPlayer.UnitySendMessage("InAppPurchase", "ProductPurchaseFailed", mCurrentPurchasingSKU);
				}
			}
			else
			{
				UnityPlayer.UnitySendMessage("InAppPurchase", "ProductPurchaseFailed", mCurrentPurchasingSKU);
			}

		}
	};
	public static void restorePurchase(String bundleId) {

		if( !mStartUpComplete )
			return;

		// bundleId is passed unchanged to the helper's inbox query.
		mIapHelper.getItemInboxList(bundleId, mRestorePurchaseListener);
	}

	static OnGetInboxListener mRestorePurchaseListener = new OnGetInboxListener() {
		@Override
		public void onGetItemInbox(ErrorVo _errorVo, ArrayList<InboxVo> _inboxList) {
			String productIds = "";
			if (_errorVo != null) {
				// A null or empty inbox list counts as failure even when the error code is 0.
				if (_errorVo.getErrorCode() == 0 && _inboxList != null && _inboxList.size() > 0) {
					for (InboxVo inbox : _inboxList) {
						Log("mRestorePurchaseListener inbox " + inbox.toString());
						productIds += inbox.getItemId() + ",";

					}

					if( productIds.length() > 0 )
					{
						// Drops the trailing comma, so ids a and b are sent as "a,b".
						productIds = productIds.substring(0, productIds.length() - 1);
					}

					Log("mRestorePurchaseListener success " + _inboxList.size() + " productIds " + productIds);

					UnityPlayer.UnitySendMessage("InAppPurchase", "RestoreCompletedTransactions", productIds);

				} else {
					Log("mRestorePurchaseListener failed _errorVo.getErrorCode() " + _errorVo.getErrorCode());

					UnityPlayer.UnitySendMessage("InAppPurchase", "RestoreCompletedTransactionFailed","");
				}
			}
			else
			{
				Log("mRestorePurchaseListener failed ");
				UnityPlayer.UnitySendMessage("InAppPurchase", "RestoreCompletedTransactionFailed","");
			}
		}
	};

}
