package idu.com.ad.admanager.Billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Receives the BillingManager's answers: SKU details or their failure, and loaded or updated
 * purchases.
 */
public interface BillingListener
{
    void onSkuDetailsReceived(List<SkuDetails> details);

    void onSkuDetailsFailed();

    void onPurchasesLoaded();

    void onPurchasesUpdated();
}
