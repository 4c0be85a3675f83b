/*
 * Holds the SkuDetails and Purchase objects that IabHelper's queryInventory collects, each in a
 * map keyed by SKU, so a second entry with the same SKU replaces the first. getPurchases and the
 * add methods are package-private, so only code in this package can fill an inventory.
 */
package com.lanvavik.iap.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the billing service found: the details of products and the owned purchases.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    Map<String, Purchase> getPurchases() {
        return mPurchaseMap;
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
