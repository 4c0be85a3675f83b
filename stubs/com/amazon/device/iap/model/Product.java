// Stand-in for the Amazon in-app purchasing SDK's product.
package com.amazon.device.iap.model;

/**
 * Lacks the SDK product's type and icon URL.
 */
public final class Product {
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    public Product(String sku, String title, String description, String price) {
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return mSku + " " + mTitle + " " + mPrice;
    }
}
