/*
 * Stand-in for Google Play Billing's purchase, which no registry here serves: made from the
 * store's purchase JSON and its signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase
{
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }

    public String getSku()
    {
        // A purchase whose JSON has no productId gives null in this stub, unlike Play Billing's
        // Purchase, which gives an empty string.
        return mParsedJson.optString("productId", null);
    }

    public static class PurchasesResult
    {
        private final int mResponseCode;
        private final List<Purchase> mPurchaseList;

        PurchasesResult(@BillingClient.BillingResponse int responseCode, List<Purchase> purchaseList)
        {
            mResponseCode = responseCode;
            mPurchaseList = purchaseList;
        }

        public @BillingClient.BillingResponse int getResponseCode()
        {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList()
        {
            return mPurchaseList;
        }
    }
}
