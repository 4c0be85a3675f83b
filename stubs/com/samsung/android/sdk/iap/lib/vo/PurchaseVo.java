// Stand-in for the Samsung IAP library's completed purchase; the stand-in store completes none.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {
}
