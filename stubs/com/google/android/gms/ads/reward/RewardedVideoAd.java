/*
 * Stand-in for the Google Mobile Ads SDK's rewarded video, which no registry here serves. It
 * stands for an ad network that fills every request at once, without a network: loadAd reports
 * loaded, and show() opens, starts, completes, rewards one unit and closes through the listener.
 * destroy drops a loaded ad.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd
{
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        mListener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener()
    {
        return mListener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest)
    {
        mLoaded = true;
        if (mListener != null)
            mListener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void show()
    {
        if (!mLoaded)
            return;
        mLoaded = false;
        RewardedVideoAdListener listener = mListener;
        if (listener == null)
            return;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem()
        {
            @Override
            public String getType()
            {
                return "reward";
            }

            @Override
            public int getAmount()
            {
                return 1;
            }
        });
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context)
    {
    }

    public void pause(Context context)
    {
    }

    public void destroy(Context context)
    {
        mLoaded = false;
    }
}
