/*
 * Stand-in for Google Play Billing's SKU details, which no registry here serves: made from the
 * store's SKU JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku()
    {
        return mParsedJson.optString("productId");
    }

    public String getTitle()
    {
        return mParsedJson.optString("title");
    }

    public String getDescription()
    {
        return mParsedJson.optString("description");
    }

    public String getPrice()
    {
        return mParsedJson.optString("price");
    }

    public long getPriceAmountMicros()
    {
        return mParsedJson.optLong("price_amount_micros");
    }

    public String getSubscriptionPeriod()
    {
        return mParsedJson.optString("subscriptionPeriod");
    }
}
