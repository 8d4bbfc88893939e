/*
 * Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves. It shows
 * nothing and fetches nothing: it keeps the last request and its paused and destroyed state, so
 * the app's banner handling can run and be seen.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    private AdRequest mAdRequest;
    private boolean mPaused;
    private boolean mDestroyed;

    public AdView(Context context)
    {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest)
    {
        mAdRequest = adRequest;
    }

    public void pause()
    {
        mPaused = true;
    }

    public void resume()
    {
        mPaused = false;
    }

    public void destroy()
    {
        mDestroyed = true;
        mAdRequest = null;
    }

    /** Stand-in only: the request of the last load, null before one or after destroy. */
    public AdRequest getAdRequest()
    {
        return mAdRequest;
    }

    /** Stand-in only. */
    public boolean isPaused()
    {
        return mPaused;
    }

    /** Stand-in only. */
    public boolean isDestroyed()
    {
        return mDestroyed;
    }
}
