// Stand-in for the Samsung IAP library's inbox entry: an item that the user bought.
package com.samsung.android.sdk.iap.lib.vo;

public class InboxVo {
    private final String mItemId;

    public InboxVo(String itemId) {
        mItemId = itemId;
    }

    public String getItemId() {
        return mItemId;
    }

    @Override
    public String toString() {
        return "InboxVo " + mItemId;
    }
}
