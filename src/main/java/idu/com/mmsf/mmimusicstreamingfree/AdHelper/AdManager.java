/*
 * Adapts the shared ad manager library to this app by passing its constructor the AdMob ids and a
 * one-element array of test device ids, and by answering its hooks. Interstitials and rewarded
 * videos are never due because both timing hooks return false, and whether ads are active follows
 * the static AdActive flag.
 */
package idu.com.mmsf.mmimusicstreamingfree.AdHelper;

import android.content.Context;

import idu.com.ad.admanager.Billing.BillingManager;
import idu.com.ad.admanager.data_usage.DataUsageManager;
import idu.com.mmsf.mmimusicstreamingfree.Utils;

/**
 * Helper class to deal with AdMob.
 */
public class AdManager extends idu.com.ad.admanager.AdManager{
    /**
     * Device constants
     */

    private static final String DEVICE_DEBUG_S8PLUS = "YOUR_TEST_DEVICE_ID";


    /**
     * AdMob
     */
    private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
    private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private static final String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_UNIT_ID";


    /**
     * Properties
     */
    public static boolean AdActive;


    public AdManager(Context context, BillingManager billingManager, DataUsageManager dataUsageManager) {
        // The billing manager is passed through as given, and MainApplication passes null for it.
        super(context, billingManager, dataUsageManager, ADMOB_APP_ID, ADMOB_PUBLISHER_ID,
                INTERSTITIAL_UNIT_ID, null, new String[]{DEVICE_DEBUG_S8PLUS});

    }

    @Override
    protected boolean isAdActive() {
        return AdActive;
    }

    @Override
    protected boolean isTimeForNextInterstitial() {
        //Return false will disable Interstitial
        return false;
    }

    @Override
    protected void resetInterstitialCounters() {
        // Sets the page-view count stored in shared preferences back to 0.
        Utils.resetNumberPageViews(getContext());
    }

    @Override
    protected boolean isTimeForNextRewardedVideo() {
        return false;
    }

    @Override
    protected boolean handleReward(int count) {
        // Reports every reward as handled, whatever the count.
        return true;
    }
}
