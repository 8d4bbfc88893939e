/*
 * Shows Google Mobile Ads interstitials, rewarded videos and banners, and suppresses them for
 * users whose BillingManager reports pro. Each public entry point first checks isAdActive, then
 * creates the ad object if it is missing, and loads or shows it only when the subclass pacing
 * hooks allow. Every request is built by getAdRequest, which adds test devices and the consent
 * extra. The AdMob listeners at the bottom feed the shared state: they retry some failures,
 * forward rewards to handleReward and the app listener, and drop the ad object on close so the
 * next load builds a fresh one. Most methods swallow exceptions and leave state as it was.
 */
package idu.com.ad.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import idu.com.ad.admanager.Billing.BillingManager;
import idu.com.ad.admanager.data_usage.DataUsageManager;

public abstract class AdManager {

    /**
     * Cap checked against mRewardedVideoCountRetry in onRewardedVideoAdFailedToLoad.
     */
    private static final int REWARDED_VIDEO_MAX_RETRIES = 3;

    /**
     * Gives the personalized-ads consent read by getAdRequest; when null, consent is treated as
     * given.
     */
    private final DataUsageManager mDataUsageManager;

    /**
     * Test device ids added to every AdRequest; null or empty adds none.
     */
    private final String[] mDebugDevices;
    /**
     * When null, isAdActive returns true, so ads always run.
     */
    private final BillingManager mBillingManager;
    private final String mAdmobAppId;
    private final String mAdmobPublisherId;
    private final String mAdmobInterstitialUnitId;
    private final String mAdmobRewardedVideoUnitId;
    /**
     * Used to create the interstitial; the rewarded video instead uses the Activity passed to
     * loadRewardedVideo.
     */
    private final Context mContext;

    /**
     * Created lazily by initInterstitial and set to null in onAdClosed, so each shown interstitial
     * is followed by a new instance.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Created by initRewardedVideo and set to null in onRewardedVideoAdClosed, for the same
     * one-instance-per-show cycle as the interstitial.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private AdManagerRewardedVideoListener mRewardedVideoListener;
    /**
     * Load attempts in the current cycle: loadRewardedVideo resets it to 0 and each real load in
     * reloadRewardedVideo adds 1.
     */
    private int mRewardedVideoCountRetry = 0;

    /**
     * Lets the app react to rewarded video events forwarded by mAdmobRewardedVideoListener: loaded
     * on a successful load, failed once retries run out or the error is not retryable, rewarded
     * after handleReward has run.
     */
    public interface AdManagerRewardedVideoListener
    {
        void onRewarded();
        void onRewardedVideoAdLoaded();
        void onRewardedVideoAdFailed();
    }

    /**
     * The pro check here only decides whether MobileAds.initialize runs; every later call checks
     * isAdActive again.
     */
    public AdManager(Context context, BillingManager billingManager, DataUsageManager dataUsageManager, String admobAppId,String admobPublisherId, String admobInterstitialUnitId, String admobRewardedVideoUnitId, String[] debugDevices)
    {
        mAdmobAppId = admobAppId;
        mBillingManager = billingManager;
        mDataUsageManager = dataUsageManager;
        mAdmobPublisherId = admobPublisherId;
        mAdmobInterstitialUnitId = admobInterstitialUnitId;
        mAdmobRewardedVideoUnitId = admobRewardedVideoUnitId;
        mDebugDevices = debugDevices;
        mContext = context;

        if(isAdActive())
        {
            MobileAds.initialize(context, mAdmobAppId);
        }
    }

    public AdManagerRewardedVideoListener getRewardedVideoListener() {
        return mRewardedVideoListener;
    }

    public void setRewardedVideoListener(AdManagerRewardedVideoListener rewardedVideoListener) {
        mRewardedVideoListener = rewardedVideoListener;
    }

    /**
     * Returns false when ads are off, no instance exists yet, or isLoaded throws.
     */
    public boolean isRewardedVideoLoaded()
    {
        boolean isLoaded = false;
        try
        {
            if(isAdActive()  && mRewardedVideoAd != null)
                isLoaded = mRewardedVideoAd.isLoaded();
        }
        catch (Exception e)
        {}

        return isLoaded;
    }

    private void initRewardedVideo(Activity activity)
    {
        try
        {
            // The listener is attached only when a new instance is made, so an existing one is
            // never registered twice.
            if(isAdActive() && mRewardedVideoAd == null)
            {
                // Use an activity context to get the rewarded video instance.
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                mRewardedVideoAd.setRewardedVideoAdListener(mAdmobRewardedVideoListener);
            }
        }
        catch (Exception e)
        {}
    }

    private void reloadRewardedVideo()
    {
        try
        {
            // Skipping an already loaded ad prevents a second request; only real loads raise the
            // count that bounds the retries.
            if(isAdActive() && mRewardedVideoAd != null && !mRewardedVideoAd.isLoaded())
            {
                mRewardedVideoCountRetry++;
                mRewardedVideoAd.loadAd(mAdmobRewardedVideoUnitId, getAdRequest());
            }
        }
        catch (Exception e)
        {}
    }

    public void loadRewardedVideo(Activity activity)
    {
        try
        {
            // The instance has to exist before reloadRewardedVideo, which does nothing while
            // mRewardedVideoAd is null.
            if(isAdActive()) {
                if (mRewardedVideoAd == null)
                    initRewardedVideo(activity);

                // Pacing gates only this fresh cycle; retries from the failure callback bypass it,
                // and when pacing says no, the count is left unchanged.
                if (isTimeForNextRewardedVideo()) {
                    mRewardedVideoCountRetry = 0;
                    reloadRewardedVideo();
                }
            }
        }
        catch (Exception e)
        {}
    }

    public void showRewardedVideo(Activity activity)
    {
        try
        {
            if(isAdActive()) {
                // Loading is asynchronous, so if nothing is ready this call only requests an ad; a
                // later call shows it once onRewardedVideoAdLoaded has fired.
                loadRewardedVideo(activity);

                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded())
                    mRewardedVideoAd.show();
            }
        }
        catch (Exception e)
        {}
    }

    public void resumeRewardedVideo(Activity activity)
    {
        try
        {
            // Lifecycle calls are forwarded even when ads are inactive, so an existing instance
            // stays in step with the activity.
            if(mRewardedVideoAd != null)
                mRewardedVideoAd.resume(activity);
        }
        catch (Exception e)
        {}
    }

    public void pauseRewardedVideo(Activity activity)
    {
        try
        {
            if(mRewardedVideoAd != null)
                mRewardedVideoAd.pause(activity);
        }
        catch (Exception e)
        {}
    }

    public void destroyRewardedVideo(Activity activity)
    {
        try
        {
            if(mRewardedVideoAd != null)
            {
                mRewardedVideoAd.destroy(activity);
            }
        }
        catch (Exception e)
        {}
    }

    private void initInterstitial()
    {
        if(isAdActive() && mInterstitialAd == null)
        {
            // Uses the application-level mContext and the shared mInterstitialAdListener, so every
            // instance reports to the same callbacks.
            mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId(mAdmobInterstitialUnitId);
            mInterstitialAd.setAdListener(mInterstitialAdListener);
        }
    }

    /**
     * A load is requested only when no ad is loading or loaded and the subclass pacing allows it.
     */
    public void loadInterstitial()
    {
        try
        {
            if(isAdActive()) {
                if (mInterstitialAd == null)
                    initInterstitial();

                // The isLoading and isLoaded checks keep a second request from starting while one
                // is in flight or a loaded ad is still unused.
                if ((mInterstitialAd != null && !mInterstitialAd.isLoading() && (!mInterstitialAd.isLoaded())) && isTimeForNextInterstitial()) {
                    mInterstitialAd.loadAd(getAdRequest());
                }
            }
        }
        catch (Exception e)
        {}
    }

    public void showInterstitial()
    {
        try
        {
            if(isAdActive()) {
                loadInterstitial();

                // Pacing is checked again before showing, so a loaded ad waits until the subclass
                // allows it.
                if(mInterstitialAd != null && mInterstitialAd.isLoaded() && isTimeForNextInterstitial())
                    mInterstitialAd.show();

            }
        }
        catch (Exception e)
        {}
    }


    public void initializeBannerView(@NonNull AdView adView, @NonNull Activity activity)
    {
        // Reserves the smart banner height for this activity before any ad arrives; runs without
        // the pro check.
        adView.getLayoutParams().height = AdSize.SMART_BANNER.getHeightInPixels(activity);
    }

    public void showBanner(AdView bannerView)
    {
        try {
            if(isAdActive()) {
                // isShown is false for a hidden or detached view, so a load is requested only
                // while the banner is not on screen; it is made visible first, then loaded.
                if (bannerView != null && !bannerView.isShown()) {
                    showBannerView(bannerView);
                    bannerView.loadAd(getAdRequest());
                }
            }
        }
        catch (Exception e)
        {}
    }

    public void pauseBanner(AdView bannerView)
    {
        try {
            if(isAdActive()) {
                if (bannerView != null)
                    bannerView.pause();
            }
        }
        catch (Exception e)
        {}
    }
    public void resumeBanner(AdView bannerView)
    {
        try {
            if(isAdActive()) {
                if (bannerView != null)
                    bannerView.resume();
            }
        }
        catch (Exception e)
        {}
    }

    public void destroyBanner(AdView bannerView)
    {
        try {
            // Destroys the banner whatever the pro status, so cleanup also happens for pro users.
            if (bannerView != null) {
                bannerView.destroy();
            }
        }
        catch (Exception e)
        {}
    }

    public void showBannerView(AdView bannerView)
    {
        try {
            if(isAdActive()) {
                if (bannerView != null && bannerView.getVisibility() != View.VISIBLE)
                    bannerView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {}
    }

    public void hideBannerView(AdView bannerView)
    {
        try {
            // GONE frees the layout space; this runs without the pro check, so banners can be
            // hidden after a purchase.
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Pacing hook read by both loadInterstitial and showInterstitial.
     */
    protected abstract boolean isTimeForNextInterstitial();
    /**
     * Called from onAdOpened, so pacing counts from the moment an interstitial is shown.
     */
    protected abstract void resetInterstitialCounters();
    protected boolean isAdActive()
    {
        // Defaults to true: with no billing manager, or when hasPro throws, ads stay on.
        boolean isActive = true;
        try
        {
            if(mBillingManager != null)
                isActive = !mBillingManager.hasPro();
        }
        catch (Exception e)
        {}

        return isActive;
    }

    protected BillingManager getBillingManager() {
        return mBillingManager;
    }

    protected DataUsageManager getDataUsageManager() {
        return mDataUsageManager;
    }

    /**
     * Gates only the start of a load cycle in loadRewardedVideo.
     */
    protected abstract boolean isTimeForNextRewardedVideo();
    /**
     * Receives RewardItem.getAmount(); the returned boolean is ignored here.
     */
    protected abstract boolean handleReward(int reward);

    protected Context getContext() {
        return mContext;
    }

    protected AdRequest getAdRequest() {

        // A new request each call; for example, two debug ids give two addTestDevice calls.
        AdRequest.Builder builder = new AdRequest.Builder();

        if(mDebugDevices != null && mDebugDevices.length > 0)
            for(String debugDevice : mDebugDevices)
                builder = builder.addTestDevice(debugDevice);

        // A missing DataUsageManager counts as consent given, so no extra is added.
        boolean gdprPersonalizedConsend = getDataUsageManager() != null ? getDataUsageManager().isPersonalizedAdsConsentGiven() : true;

        if(!gdprPersonalizedConsend) {
            Bundle extras = new Bundle();
            // For the AdMob adapter, npa set to "1" asks for non-personalized ads.
            extras.putString("npa", "1");
            builder = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder.build();
    }

    /**
     * One listener shared by every rewarded video instance this class creates.
     */
    private RewardedVideoAdListener mAdmobRewardedVideoListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {

            if(mRewardedVideoListener != null)
                mRewardedVideoListener.onRewardedVideoAdLoaded();

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            if(mRewardedVideoAd != null)
            {
                // Detaching and clearing the instance makes the next loadRewardedVideo build a new
                // one through initRewardedVideo.
                mRewardedVideoAd.setRewardedVideoAdListener(null);
                mRewardedVideoAd = null;
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            if(rewardItem != null) {
                // handleReward runs before the app listener, so subclass state is updated before
                // the app is told.
                handleReward(rewardItem.getAmount());
            }

            if(mRewardedVideoListener != null)
                mRewardedVideoListener.onRewarded();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        // Worked example with a cap of 3: the first load sets the count to 1. Failures at counts
        // 1, 2 and 3 may reload, and a failure at 4 reports onRewardedVideoAdFailed. That allows
        // up to four loads per cycle. Reloads here skip isTimeForNextRewardedVideo. Other errors
        // report onRewardedVideoAdFailed at once.
        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

            boolean isTimeForRetry = mRewardedVideoCountRetry <= REWARDED_VIDEO_MAX_RETRIES;

            if(!isTimeForRetry)
            {
                if(mRewardedVideoListener != null)
                    mRewardedVideoListener.onRewardedVideoAdFailed();
            }
            else
            {
                // Only internal and network errors are retried; each retry goes through
                // reloadRewardedVideo, which raises the count checked above.
                if(errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR || errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                {
                    reloadRewardedVideo();
                }
                else if(mRewardedVideoListener != null)
                    mRewardedVideoListener.onRewardedVideoAdFailed();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    private AdListener mInterstitialAdListener = new AdListener()
    {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            // Internal and network errors call loadInterstitial again, which still needs pacing;
            // other codes leave the ad idle until the next load or show call.
            switch (errorCode)
            {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                {
                    loadInterstitial();

                    break;
                }
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Resetting on open rather than on close starts the pacing count while the ad is on
            // screen.
            resetInterstitialCounters();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Clearing the listener and the instance makes the next loadInterstitial create a new
            // InterstitialAd.
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
        }
    };
}
