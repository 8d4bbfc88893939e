/*
 * Stand-in for the Google Mobile Ads SDK's interstitial, which no registry here serves. It stands
 * for an ad network that fills every request at once, without a network: loadAd reports loaded,
 * and show() opens and closes the ad through the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd
{
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    public AdListener getAdListener()
    {
        return mAdListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        mLoaded = true;
        if (mAdListener != null)
            mAdListener.onAdLoaded();
    }

    public boolean isLoading()
    {
        return false;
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
        AdListener listener = mAdListener;
        if (listener != null)
        {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
