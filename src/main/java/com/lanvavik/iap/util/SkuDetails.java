/*
 * Parses a product's JSON once, in the constructor, and keeps the raw text for toString. optString
 * turns any missing field into an empty string instead of an error. Text that is not a JSON object
 * throws JSONException, which IabHelper turns into a bad-response result.
 */
package com.lanvavik.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, as the billing service gives them in JSON.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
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
        return "SkuDetails:" + mJson;
    }
}
