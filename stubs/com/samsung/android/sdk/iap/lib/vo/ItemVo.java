// Stand-in for the Samsung IAP library's item of the store.
package com.samsung.android.sdk.iap.lib.vo;

/**
 * Only these four strings are kept here; the library's item carries more fields, such as currency
 * and type.
 */
public class ItemVo {
    private final String mItemId;
    private final String mItemName;
    private final String mItemDesc;
    private final String mItemPriceString;

    public ItemVo(String itemId, String itemName, String itemDesc, String itemPriceString) {
        mItemId = itemId;
        mItemName = itemName;
        mItemDesc = itemDesc;
        mItemPriceString = itemPriceString;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getItemDesc() {
        return mItemDesc;
    }

    public String getItemPriceString() {
        return mItemPriceString;
    }

    @Override
    public String toString() {
        return "ItemVo " + mItemId + " " + mItemName + " " + mItemPriceString;
    }
}
