package idu.com.ad.admanager.Billing;

import com.android.billingclient.api.SkuDetails;

import java.util.Comparator;

/**
 * Orders SKU details by price amount, cheapest first.
 */
public class BillingSkuDetailsComparator implements Comparator<SkuDetails>
{
    @Override
    public int compare(SkuDetails first, SkuDetails second)
    {
        return Long.compare(first.getPriceAmountMicros(), second.getPriceAmountMicros());
    }
}
