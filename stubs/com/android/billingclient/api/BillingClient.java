/*
 * Stand-in for Google Play Billing's client, which no registry here serves. It is a store that
 * answers unpaid: the connection and subscriptions are there, no purchase is ever owned, SKU
 * details come from the product catalogue catalogue.json beside this file, and a billing flow
 * ends without a purchase. Answers are given at once, on the calling thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient
{
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse
    {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
    }

    public interface SkuType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType
    {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        mListener = listener;
    }

    /**
     * The context is ignored here; the real builder keeps it to bind to the Play Store billing
     * service.
     */
    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener)
    {
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    /**
     * Only subscriptions is reported supported and anything else gives ERROR, while the real
     * client asks the Play Store.
     */
    public int isFeatureSupported(String feature)
    {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponse.OK : BillingResponse.ERROR;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        return new Purchase.PurchasesResult(BillingResponse.OK, Collections.<Purchase>emptyList());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        List<SkuDetails> details = new ArrayList<>();
        try
        {
            JSONArray catalogue = readCatalogue();
            for (int i = 0; i < catalogue.length(); i++)
            {
                JSONObject product = catalogue.getJSONObject(i);
                if (product.getString("type").equals(params.getSkuType())
                        && params.getSkusList().contains(product.getString("productId")))
                    details.add(new SkuDetails(product.toString()));
            }
        }
        catch (IOException | JSONException e)
        {
            listener.onSkuDetailsResponse(BillingResponse.ERROR, null);
            return;
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    /**
     * Activity and params are ignored and no purchase screen opens, unlike the real client, which
     * shows the Play purchase flow.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        mListener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    private JSONArray readCatalogue() throws IOException, JSONException
    {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json"))
        {
            if (in == null)
                throw new IOException("catalogue.json missing");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            mListener = listener;
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(mListener);
        }
    }
}
