/*
 * Stores three consent flags in a private SharedPreferences file and reads them back with fixed
 * defaults: general consent false, personalized ads true, app usage tracking true. Each call
 * fetches the preferences from the context. Writes use apply, which updates the in-memory values
 * at once and saves to disk in the background. Only the personalized ads flag is also cached in
 * this instance.
 */
package idu.com.ad.admanager.data_usage;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUsageManager
{


    private static final String DataUsagePreferences = "DATA_USAGE_PREFERENCES";
    private static final String DataUsageGeneralConsentGiven = "DATA_USAGE_GENERAL_CONSENT_GIVEN";
    private static final String DataUsagePersonalizedAdsConsentGiven = "DATA_USAGE_PERSONALIZED_ADS_CONSENT_GIVEN";
    private static final String DataUsageAppUsageTrackingConsentGiven = "DATA_USAGE_APP_USAGE_TRACKING_CONSENT_GIVEN";

    private Context mContext;
    /**
     * Null means not yet read; the first isPersonalizedAdsConsentGiven call fills it, and later
     * calls skip the preference lookup, so a value written through another DataUsageManager
     * instance is not seen here once this is set.
     */
    private Boolean mIsPersonalizedAdsConsentGiven = null;


    public DataUsageManager(Context context)
    {
        mContext = context;
    }

    private SharedPreferences getPreferencesInstance()
    {
        return mContext.getSharedPreferences(DataUsagePreferences, Context.MODE_PRIVATE);
    }

    public void setIsGeneralConsentGiven(boolean isConsentGiven)
    {
        getPreferencesInstance().edit().putBoolean(DataUsageGeneralConsentGiven, isConsentGiven).apply();
    }

    public boolean isGeneralConsentGiven()
    {
        return getPreferencesInstance().getBoolean(DataUsageGeneralConsentGiven, false);
    }

    public void setIsPersonalizedAdsConsentGiven(boolean isConsentGiven)
    {
        getPreferencesInstance().edit().putBoolean(DataUsagePersonalizedAdsConsentGiven, isConsentGiven).apply();
        // Updating the cache together with the preference keeps later reads on this instance in
        // step with the write.
        mIsPersonalizedAdsConsentGiven = isConsentGiven; // cached in memory
    }

    public boolean isPersonalizedAdsConsentGiven()
    {
        if (mIsPersonalizedAdsConsentGiven == null)
            mIsPersonalizedAdsConsentGiven = getPreferencesInstance().getBoolean(DataUsagePersonalizedAdsConsentGiven, true);
        return mIsPersonalizedAdsConsentGiven;
    }

    public void setIsAppUsageTrackingConsentGiven(boolean isAppUsageTrackingConsentGiven)
    {
        getPreferencesInstance().edit().putBoolean(DataUsageAppUsageTrackingConsentGiven, isAppUsageTrackingConsentGiven).apply();
    }

    public boolean isAppUsageTrackingConsentGiven()
    {
        return getPreferencesInstance().getBoolean(DataUsageAppUsageTrackingConsentGiven, true);
    }

}
