/*
 * Stand-in for Firebase Analytics, which no registry here serves: one instance per process that
 * keeps the collection flag and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics
{
    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = true;

    private FirebaseAnalytics()
    {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled)
    {
        mCollectionEnabled = enabled;
    }

    /** Stand-in only. */
    public boolean isAnalyticsCollectionEnabled()
    {
        return mCollectionEnabled;
    }
}
