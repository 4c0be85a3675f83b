/*
 * Static bridge between Unity scripts and the in-app billing helper. All state lives in static
 * fields, so there is one billing session per process. setUp creates the helper and starts an
 * asynchronous setup, which sets mStartSetupComplete; price queries, purchases and restores return
 * early until then. Results go back to Unity only through UnityPlayer.UnitySendMessage to the
 * InAppPurchase object, with SKU lists and product data packed into delimited strings. The host
 * activity must forward onActivityResult and onDestroy here.
 */
package com.lanvavik.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.lanvavik.iap.util.IabHelper;
import com.lanvavik.iap.util.IabResult;
import com.lanvavik.iap.util.Inventory;
import com.lanvavik.iap.util.Purchase;
import com.lanvavik.iap.util.SkuDetails;

import java.util.Arrays;
import java.util.List;

public class MainActivity {
	private static Activity unityActivity;
	private static IabHelper mHelper;
	/**
	 * Set only by a successful setup callback, and it gates queries, purchases and restores.
	 */
	private static boolean mStartSetupComplete;
	private static List<String> mSkuIdentifiers;
	private static String mProductData = "";
	/**
	 * Becomes true after a price query succeeds; from then on requestProductData answers from
	 * mProductData.
	 */
	private static boolean mReceivedProductData;
	private static String mCurrentPurchasingSKU;
	private static String mSkuToRestore;
	/**
	 * Defaults to true, so messages logged before setUp are still printed.
	 */
	private static boolean mLogEnable = true;

	// (arbitrary) request code for the purchase flow
	public static final int RC_REQUEST = 10001;

	/**
	 * Runs once per helper: while mHelper exists, later calls are ignored, even with a different
	 * key or log flag. After onDestroy clears mHelper, a new call sets everything up again.
	 */
	public static void setUp(String licenseKey, boolean logEnable) {
		if (mHelper == null) {
			unityActivity = UnityPlayer.currentActivity;
			mLogEnable = logEnable;
			Log("setUp " + logEnable);
			mHelper = new IabHelper(unityActivity, licenseKey);
			mHelper.enableDebugLogging(logEnable, "IAP");
			callStartSetUp();
		}
	}

	public static void Log(String message) {
		if (mLogEnable == true) {
			Log.d("IAP", message);
		}
	}

	public static void callStartSetUp() {
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log("Setup finished.");
				// On failure mStartSetupComplete stays false, so every operation gated on it stays
				// a silent no-op.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log("Setup failed. " + result);
					return;
				}

				mStartSetupComplete = true;

				Log("Setup successful.");
			}
		});
	}

	public static void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (requestCode == RC_REQUEST) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Takes a comma-separated SKU list such as "a,b". Only the first list ever given is kept.
	 * Before setup finishes, the call only records the list, so the caller must call again later.
	 * Once prices have arrived, the cached string is sent back at once with no new query.
	 */
	public static void requestProductData(final String skuIdentifiers) {
		if (mReceivedProductData == false) {
			String[] identifiers = skuIdentifiers.split(",");
			Log("initWithSku " + skuIdentifiers);
			if (mSkuIdentifiers == null) {
				mSkuIdentifiers = Arrays.asList(identifiers);
				Log("mSkuIdentifiers " + mSkuIdentifiers.size());
			}
			if (mStartSetupComplete == true) {
				queryPrices();
			}
		} else {
			// send back to Unity from here
			UnityPlayer.UnitySendMessage("InAppPurchase", "ProductsReceived",
					mProductData);
		}
	}

	/**
	 * Each SKU that has details and a price adds "sku|title|description|price| " followed by
	 * "|||"; a SKU with details but no price adds only "|||". The last three characters are then
	 * cut off, so SKUs a and b give "a|Ta|Da|1| |||b|Tb|Db|2| ".
	 */
	static IabHelper.QueryInventoryFinishedListener mQueryPricesFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log("Query Prices finished.");
			if (result.isFailure()) {
				Log("failed" + result);
				return;
			}

			mProductData = "";

			try {
				for (int i = 0; i < mSkuIdentifiers.size(); i++) {
					String skuIdentifier = mSkuIdentifiers.get(i);
					SkuDetails skuDetails = inv.getSkuDetails(skuIdentifier);
					Log("skuIdentifier " + skuDetails);
					if (inv.hasDetails(skuIdentifier)) {
						String price = skuDetails.getPrice();
						if (null != price)
							mProductData += skuIdentifier + "|"
									+ skuDetails.getTitle() + "|"
									+ skuDetails.getDescription() + "|"
									+ price + "| ";
						mProductData += "|||";
					} else
						Log("Identier " + skuIdentifier + " is null");
				}
				// When no SKU had details the string is empty and substring throws; the catch logs
				// it, mReceivedProductData stays false and Unity gets no message.
				mProductData = mProductData.substring(0,
						mProductData.length() - 3);
				Log("All SKU " + mProductData);
				mReceivedProductData = true;
				UnityPlayer.UnitySendMessage("InAppPurchase",
						"ProductsReceived", mProductData);
			} catch (Exception e) {
				Log("mQueryPricesFinishedListener exception " + e);
			}
		}
	};

	public static void queryPrices() {
		if (mStartSetupComplete == false)
			return;

		// The query starts on the activity's UI thread; any exception while starting it is only
		// logged.
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					mHelper.queryInventoryAsync(true, mSkuIdentifiers,
							mQueryPricesFinishedListener);
				} catch (Exception e) {
					Log("queryPrices exception ");
				}
			}
		});

	}

	public static boolean canMakePayment() {
		return mStartSetupComplete;
	}

	public static void purchaseProduct(final String productIdentifier) {
		if (mStartSetupComplete == false)
			return;
		try {
			Log("purchaseProduct " + productIdentifier);
			String payload = createPayload(productIdentifier);
			// Recorded before launching because the finish listener reports every outcome under
			// this SKU; the payload attached here is checked later by verifyDeveloperPayload.
			mCurrentPurchasingSKU = productIdentifier;
			mHelper.launchPurchaseFlow(unityActivity, productIdentifier,
					RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Callback for when a purchase is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Checks run in a fixed order. An already-owned item is reported as purchased, a user
		// cancel as cancelled, and any other failure or a payload mismatch as failed. Success is
		// reported only when the returned SKU equals the one being bought; otherwise nothing is
		// sent.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log("Purchase finished: " + result + ", purchase: " + purchase
					+ " failure " + result.isFailure() + " Response Code "
					+ result.getResponse());

			if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				// item already purchased
				Log("already owned");
				UnityPlayer.UnitySendMessage("InAppPurchase",
						"ProductPurchased", mCurrentPurchasingSKU);
				return;
			}

			if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
				Log("user cancelled");

				UnityPlayer.UnitySendMessage("InAppPurchase",
						"ProductPurchaseCancelled", mCurrentPurchasingSKU);
				return;

			}

			if (result.isFailure()) {
				UnityPlayer.UnitySendMessage("InAppPurchase",
						"ProductPurchaseFailed", mCurrentPurchasingSKU);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				UnityPlayer.UnitySendMessage("InAppPurchase",
						"ProductPurchaseFailed", mCurrentPurchasingSKU);
				return;
			}

			if (mCurrentPurchasingSKU != null) {
				if (purchase.getSku().equals(mCurrentPurchasingSKU)) {
					Log("Purchase successful.");
					UnityPlayer.UnitySendMessage("InAppPurchase",
							"ProductPurchased", purchase.getSku());
				}
			}
		}
	};

	/**
	 * mSkuToRestore is only echoed back in failure messages. The listener walks mSkuIdentifiers,
	 * so requestProductData must have run first.
	 */
	public static void restorePurchase(String productIdentifier) {
		if (mStartSetupComplete == false)
			return;
		mSkuToRestore = productIdentifier;
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				mHelper.queryInventoryAsync(mQueryRestorePurchasesListener);
			}
		});
	}

	/**
	 * Reports every known SKU that is owned and has a matching payload, joined by commas with the
	 * trailing comma removed ("a,b," becomes "a,b"). If none match, the restore is reported as
	 * failed.
	 */
	static IabHelper.QueryInventoryFinishedListener mQueryRestorePurchasesListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log("Query restore finished.");

			if (result.isFailure()) {
				Log("restore failed" + result);
				UnityPlayer.UnitySendMessage("InAppPurchase",
						"RestoreCompletedTransactionFailed", mSkuToRestore);
				return;

			}
			String restored = "";
			for (int i = 0; i < mSkuIdentifiers.size(); i++) {
				String sku = mSkuIdentifiers.get(i);
				Purchase purchase = inv.getPurchase(sku);
				boolean isPremium = verifyDeveloperPayload(purchase);
				if (purchase != null && isPremium == true) {
					restored += sku + ",";
				}
			}

			Log("Restored" + restored);
			if (restored.length() > 0) {
				UnityPlayer.UnitySendMessage("InAppPurchase",
						"RestoreCompletedTransactions",
						restored.substring(0, restored.length() - 1));
			} else {
				Log("Restored failed");
				UnityPlayer.UnitySendMessage("InAppPurchase",
						"RestoreCompletedTransactionFailed", mSkuToRestore);
			}
		}
	};

	/**
	 * Verifies the developer payload of a purchase.
	 */
	public static boolean verifyDeveloperPayload(Purchase p) {
		// Verification fails for a null purchase, or for a stored payload that differs from the
		// recomputed one, ignoring case.
		if (p != null) {
			String payload = p.getDeveloperPayload();
			String payloadCheck = createPayload(p.getSku());
			Log("Payload " + payload);
			if (payload.equalsIgnoreCase(payloadCheck)) {
				Log("Payload OK ");
				return true;
			}

		}
		return false;
	}

	/**
	 * Deterministic, so verification can recompute it from the SKU alone. For "abc": reversed to
	 * "cba", hashCode is 99*961 + 98*31 + 97 = 98274, so the payload is "98274".
	 */
	private static String createPayload(String productIdentifier) {
		// Payload is the hash code of the reversed product identifier.
		StringBuilder sb = new StringBuilder();
		sb.append(productIdentifier);
		sb.reverse();
		return "" + sb.toString().hashCode();
	}
}
