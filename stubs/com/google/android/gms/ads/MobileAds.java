/*
 * Stand-in for the Google Mobile Ads SDK's entry point, which no registry here serves: there is
 * nothing to initialize, and it hands out the one rewarded video instance of the process.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds
{
    private static RewardedVideoAd sRewardedVideoAd;

    private MobileAds()
    {
    }

    public static void initialize(Context context, String appId)
    {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context)
    {
        if (sRewardedVideoAd == null)
            sRewardedVideoAd = new RewardedVideoAd();
        return sRewardedVideoAd;
    }
}
