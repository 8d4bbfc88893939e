/*
 * Runs AdManager under Robolectric through PacedAdManager, whose pacing answers the test sets by
 * field and whose getAdRequest counts each call, so a rising count stands for an ad load. The
 * tests cover when interstitials and rewarded videos load and show, which load errors cause a
 * retry and how many, the banner helpers, the lack of any ad once billing reports pro, and the
 * content of the ad request.
 */
package idu.com.ad.admanager;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import idu.com.ad.admanager.Billing.BillingManager;
import idu.com.ad.admanager.Billing.TestBillingManager;
import idu.com.ad.admanager.data_usage.DataUsageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Same value as the library's no-fill code; the tests use it as the load error AdManager does
     * not retry.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Context app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** An app's ad manager, with pacing set by the test. */
    static class PacedAdManager extends AdManager implements AdManager.AdManagerRewardedVideoListener {
        /**
         * Returned by isTimeForNextInterstitial, so the test decides when an interstitial is due;
         * false at start.
         */
        boolean interstitialDue;
        /**
         * The same for rewarded videos, through isTimeForNextRewardedVideo.
         */
        boolean rewardedDue;
        /**
         * Calls to getAdRequest; the tests read it as the number of loads started.
         */
        int requests;
        /**
         * Calls to resetInterstitialCounters, stubbed so only the count changes.
         */
        int counterResets;
        /**
         * Rewarded events in arrival order: loaded, failed, the reward amount and rewarded.
         */
        final List<String> seen = new ArrayList<>();

        PacedAdManager(Context context, BillingManager billingManager, DataUsageManager dataUsageManager) {
            // Fixed ids; the single test device is what the ad request test looks for.
            super(context, billingManager, dataUsageManager, "app-id", "publisher-id", "interstitial-id", "rewarded-id", new String[]{"test-device"});
            // Listening to itself puts the listener callbacks into seen next to handleReward's
            // entries.
            setRewardedVideoListener(this);
        }

        @Override
        protected boolean isTimeForNextInterstitial() {
            return interstitialDue;
        }

        @Override
        protected void resetInterstitialCounters() {
            counterResets++;
        }

        @Override
        protected boolean isTimeForNextRewardedVideo() {
            return rewardedDue;
        }

        @Override
        protected boolean handleReward(int reward) {
            // Logged before onRewarded: the rewarded test expects "reward 1" ahead of "rewarded".
            seen.add("reward " + reward);
            return true;
        }

        @Override
        protected AdRequest getAdRequest() {
            requests++;
            // Delegates after counting, so the request's real content can still be checked.
            return super.getAdRequest();
        }

        @Override
        public void onRewarded() {
            seen.add("rewarded");
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            seen.add("loaded");
        }

        @Override
        public void onRewardedVideoAdFailed() {
            seen.add("failed");
        }
    }

    @Before
    public void setUp() {
        // The rewarded video and banner calls need an activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The rewarded video instance lives as long as the process.
        MobileAds.getRewardedVideoAdInstance(app).destroy(app);
    }

    private PacedAdManager newAdManager() {
        // No billing manager, so no purchase can make it pro; consent comes from a new
        // DataUsageManager on the app context.
        return new PacedAdManager(app, null, new DataUsageManager(app));
    }

    @Test
    public void interstitialShowsAsPacingAllowsAndResetsCountersWhenOpened() {
        PacedAdManager ads = newAdManager();
        ads.showInterstitial();
        // Not due yet, so showing starts no load.
        assertEquals(0, ads.requests);

        ads.interstitialDue = true;
        ads.showInterstitial();
        // Once due, each show starts one load and one counter reset: 1 and 1, then 2 and 2.
        assertEquals(1, ads.requests);
        assertEquals(1, ads.counterResets);
        ads.showInterstitial();
        assertEquals(2, ads.requests);
        assertEquals(2, ads.counterResets);
        ads.loadInterstitial();
        ads.showInterstitial();
        // loadInterstitial followed by showInterstitial adds a single request in total, 2 → 3.
        assertEquals(3, ads.requests);
    }

    @Test
    public void interstitialReloadsOnlyAfterInternalOrNetworkErrors() throws Exception {
        PacedAdManager ads = newAdManager();
        ads.interstitialDue = true;
        ads.loadInterstitial();
        Field field = AdManager.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        // The private ad and its listener let the test call the failure callback directly.
        InterstitialAd ad = (InterstitialAd) field.get(ads);
        AdListener listener = ad.getAdListener();
        // A failed load leaves no ad loaded.
        Field loaded = InterstitialAd.class.getDeclaredField("mLoaded");
        loaded.setAccessible(true);

        loaded.set(ad, false);
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        // No fill starts no reload: still the one request from loadInterstitial.
        assertEquals(1, ads.requests);
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        // Cleared again before the next failure; network and internal errors each add one reload,
        // so 1 → 3.
        loaded.set(ad, false);
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        assertEquals(3, ads.requests);
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() {
        PacedAdManager ads = newAdManager();
        ads.showRewardedVideo(activity);
        assertFalse(ads.isRewardedVideoLoaded());

        ads.rewardedDue = true;
        ads.loadRewardedVideo(activity);
        assertTrue(ads.isRewardedVideoLoaded());
        ads.pauseRewardedVideo(activity);
        ads.resumeRewardedVideo(activity);
        ads.showRewardedVideo(activity);
        // Loaded, then reward and rewarded, in that order; pause and resume add no events.
        assertEquals(Arrays.asList("loaded", "reward 1", "rewarded"), ads.seen);
        // After the video is shown, the shared instance holds no listener any more.
        assertNull(MobileAds.getRewardedVideoAdInstance(app).getRewardedVideoAdListener());

        ads.loadRewardedVideo(activity);
        assertTrue(ads.isRewardedVideoLoaded());
        ads.destroyRewardedVideo(activity);
        assertFalse(ads.isRewardedVideoLoaded());
    }

    @Test
    public void rewardedVideoRetriesNetworkAndInternalErrorsUpToTheCap() {
        PacedAdManager ads = newAdManager();
        ads.rewardedDue = true;
        ads.loadRewardedVideo(activity);
        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(app);
        RewardedVideoAdListener listener = video.getRewardedVideoAdListener();

        // The shared instance is destroyed before each simulated failure, as in setUp.
        video.destroy(app);
        listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
        // No fill: no retry, and one failure is reported.
        assertEquals(1, ads.requests);
        assertTrue(ads.seen.remove("failed"));
        for (int error : new int[]{AdRequest.ERROR_CODE_NETWORK_ERROR, AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_NETWORK_ERROR}) {
            video.destroy(app);
            listener.onRewardedVideoAdFailedToLoad(error);
        }
        // Three retryable errors give three retries, 1 → 4, with no failure reported while
        // retrying.
        assertEquals(4, ads.requests);
        assertFalse(ads.seen.contains("failed"));

        video.destroy(app);
        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        // A fourth retryable error passes the cap: no new request, and the failure is reported.
        assertEquals(4, ads.requests);
        assertTrue(ads.seen.contains("failed"));
    }

    @Test
    public void bannerHelpersAndNoAdsWithPro() throws Exception {
        PacedAdManager ads = newAdManager();
        AdView banner = new AdView(activity);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        banner.setVisibility(View.GONE);
        ads.initializeBannerView(banner, activity);
        // The zero height becomes the smart banner's pixel height for this activity.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(activity), banner.getLayoutParams().height);

        ads.showBanner(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, ads.requests);
        ads.pauseBanner(banner);
        assertTrue(banner.isPaused());
        ads.resumeBanner(banner);
        assertFalse(banner.isPaused());
        ads.hideBannerView(banner);
        assertEquals(View.GONE, banner.getVisibility());
        ads.destroyBanner(banner);
        assertTrue(banner.isDestroyed());

        TestBillingManager billing = new TestBillingManager(app);
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(TestBillingManager.purchase("pro_monthly", true)));
        // Billing that holds a signed pro_monthly purchase makes this manager see pro.
        PacedAdManager proAds = new PacedAdManager(app, billing, new DataUsageManager(app));
        proAds.interstitialDue = true;
        AdView proBanner = new AdView(activity);
        proBanner.setVisibility(View.GONE);
        proAds.showBanner(proBanner);
        proAds.showInterstitial();
        assertEquals(View.GONE, proBanner.getVisibility());
        // With pro, the banner stays hidden and no interstitial loads though one is due;
        // destroyBanner still works.
        assertEquals(0, proAds.requests);
        proAds.destroyBanner(proBanner);
        assertTrue(proBanner.isDestroyed());
    }

    @Test
    public void adRequestCarriesTestDevicesAndNpaOnlyWithoutPersonalizedConsent() {
        AdRequest personalized = newAdManager().getAdRequest();
        assertTrue(personalized.getTestDevices().contains("test-device"));
        assertNull(personalized.getNetworkExtrasBundle(AdMobAdapter.class));
        // No extras with consent untouched, nor with no DataUsageManager at all.
        assertNull(new PacedAdManager(app, null, null).getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));

        new DataUsageManager(app).setIsPersonalizedAdsConsentGiven(false);
        // Once consent is refused through one DataUsageManager, a manager built with a new one
        // adds npa set to "1" under the AdMob adapter's extras.
        assertEquals("1", newAdManager().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
