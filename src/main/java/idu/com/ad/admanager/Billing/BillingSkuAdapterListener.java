package idu.com.ad.admanager.Billing;

import com.android.billingclient.api.SkuDetails;

/**
 * Told when the buy button of a SKU row is pressed.
 */
public interface BillingSkuAdapterListener
{
    void onBuySku(SkuDetails skuDetails);
}
