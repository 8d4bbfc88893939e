/*
 * Exercises MainActivity and the screens it reaches: consent gating on first start, starting and
 * stopping BTStreamingService with its effects on audio, notification, widget and page-view count,
 * the autostart preference, the navigation drawer, Bluetooth availability, the ad banner and
 * analytics. Robolectric only records startService and stopService, so startStreaming builds the
 * service from the recorded intent and the stop test destroys it by hand. Static flags on
 * MainApplication and AdManager may outlive a test, so resetProcessState puts them back, and the
 * music volume is set to 3 so tests can see whether it is restored.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import idu.com.ad.admanager.data_usage.DataUsageManager;
import idu.com.mmsf.mmimusicstreamingfree.AdHelper.AdManager;
import idu.com.mmsf.mmimusicstreamingfree.AdHelper.data_usage.DataUsageConsentActivity;
import idu.com.mmsf.mmimusicstreamingfree.AdHelper.data_usage.DataUsageSettingsActivity;
import idu.com.mmsf.mmimusicstreamingfree.services.BTStreamingService;
import io.fabric.sdk.android.Fabric;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class MainActivityTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void resetProcessState() {
        MainApplication.setIsServiceRunning(false);
        MainApplication.setIsDemoOk(true);
        AdManager.AdActive = false;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    }

    /**
     * Saving general consent first keeps MainActivity from opening the consent screen, which it
     * does on a first start as the first test shows.
     */
    private ActivityController<MainActivity> openWithConsent() {
        app.getDataUsageManager().setIsGeneralConsentGiven(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Compares only the target class, so it needs an explicit intent; a null intent or component
     * fails with a NullPointerException.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Clicks Start, checks it asked for BTStreamingService, then runs that service's onCreate and
     * onStartCommand (flags 0, start id 1) with the recorded intent; the controller is returned so
     * a caller can destroy it.
     */
    private ServiceController<BTStreamingService> startStreaming(MainActivity activity) {
        activity.findViewById(R.id.btn_start).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertOpens(BTStreamingService.class, started);
        return Robolectric.buildService(BTStreamingService.class, started).create().startCommand(0, 1);
    }

    /**
     * Without stored consent the main screen asks for consent with a request for result and hides
     * the banner; RESULT_OK keeps it open, RESULT_CANCELED closes it.
     */
    @Test
    public void firstStartOpensConsentScreenAndRefusalClosesMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertOpens(DataUsageConsentActivity.class, consent.intent);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startButtonStartsStreaming() {
        // The widget must exist before streaming starts so its update has a target.
        int widget = WidgetHost.addWidget();
        MainActivity main = openWithConsent().get();

        startStreaming(main);

        // Streaming raises music to its maximum volume, turns Bluetooth SCO on and switches to
        // communication mode.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // The first notification must be ongoing, open MainActivity through its PendingIntent and
        // belong to a created channel.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertOpens(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        // imageOf gives the resource id each image came from, so both the status icon and the
        // widget are checked for their on images.
        assertEquals(R.drawable.btn_on, WidgetHost.imageOf((ImageView) main.findViewById(R.id.iv_status)));
        assertEquals(R.mipmap.widget_on, WidgetHost.imageOf(WidgetHost.widgetImage(widget)));
        assertEquals(1, Utils.getNumberPageViews(app));
    }

    @Test
    public void stopButtonStopsStreaming() {
        int widget = WidgetHost.addWidget();
        MainActivity main = openWithConsent().get();
        ServiceController<BTStreamingService> service = startStreaming(main);

        // Stop records a stopService call; destroy then runs onDestroy, which Robolectric would
        // not run on its own.
        main.findViewById(R.id.btn_stop).performClick();
        assertOpens(BTStreamingService.class, shadowOf(app).getNextStoppedService());
        service.destroy();

        // Stopping puts the volume back to the 3 set in resetProcessState, restores normal mode,
        // turns SCO off and removes the notification.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(R.drawable.btn_off, WidgetHost.imageOf((ImageView) main.findViewById(R.id.iv_status)));
        assertEquals(R.mipmap.widget_off, WidgetHost.imageOf(WidgetHost.widgetImage(widget)));
        assertEquals(2, Utils.getNumberPageViews(app));

        // A service created and destroyed without a start command, with isDemoOk false, must leave
        // the volume at 5 rather than set it back to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        MainApplication.setIsDemoOk(false);
        Robolectric.buildService(BTStreamingService.class).create().destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void autostartSettingStartsStreamingOnOpen() {
        // Opening settings through the drawer and building the preference screen from that intent
        // reads autostart the way the user sees it.
        MainActivity main = openWithConsent().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        MainPreferenceActivity preferences = Robolectric.buildActivity(MainPreferenceActivity.class, settings).setup().get();
        // The preferences live in a PreferenceFragment placed in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) preferences.getFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference autostart = (SwitchPreference) fragment.findPreference(Constants.PREFERENCES_AUTOSTART);
        assertFalse(autostart.isChecked());
        // With autostart off, opening the main screen started no service.
        assertNull(shadowOf(app).getNextStartedService());

        // setChecked saves the switch's value under its key, so the next MainActivity reads
        // autostart on and starts streaming while it opens.
        autostart.setChecked(true);
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();

        assertOpens(BTStreamingService.class, shadowOf(app).getNextStartedService());
        assertEquals(3, Utils.getNumberPageViews(app));
        opened.get().findViewById(R.id.btn_stop).performClick();
        // After Stop, going through pause, stop, restart, start and resume must not start
        // streaming again although autostart stays on.
        opened.pause().stop().restart().start().resume();
        assertFalse(MainApplication.getIsServiceRunning());
        assertEquals(4, Utils.getNumberPageViews(app));
    }

    @Test
    public void drawerOpensScreensAndBackClosesItFirst() {
        MainActivity main = openWithConsent().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Back with the drawer open closes the drawer and leaves the screen running.
        main.onBackPressed();
        // The drawer slides closed: let the time pass and take the frame that ends the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // Each drawer item starts its screen; Bluetooth is the one reached by action,
        // Constants.INTENT_BLUETOOTHSETTINGS, rather than by class.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_settings, 0);
        assertOpens(MainPreferenceActivity.class, shadowOf(main).getNextStartedActivity());
        menu.performIdentifierAction(R.id.nav_bluetooth, 0);
        assertEquals(Constants.INTENT_BLUETOOTHSETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        menu.performIdentifierAction(R.id.nav_disclaimer, 0);
        assertOpens(DisclaimerActivity.class, shadowOf(main).getNextStartedActivity());
        menu.performIdentifierAction(R.id.nav_imprint, 0);
        assertOpens(ImprintActivity.class, shadowOf(main).getNextStartedActivity());
        menu.performIdentifierAction(R.id.nav_data_usage_settings, 0);
        assertOpens(DataUsageSettingsActivity.class, shadowOf(main).getNextStartedActivity());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void disclaimerShowsItsPageAndImprintItsText() {
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        // Each page is the first child of android.R.id.content: a WebView loading DISCLAIMER_URL
        // and a TextView with imprint_text.
        WebView page = (WebView) ((ViewGroup) disclaimer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Constants.DISCLAIMER_URL, shadowOf(page).getLastLoadedUrl());

        ImprintActivity imprint = Robolectric.buildActivity(ImprintActivity.class).setup().get();
        TextView text = (TextView) ((ViewGroup) imprint.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.imprint_text), text.getText().toString());
    }

    /**
     * A stored disclaimer agreement counts as consent: the first open saves all three consents and
     * starts no consent screen. Once general consent exists, ads and tracking consents withdrawn
     * later stay withdrawn.
     */
    @Test
    public void earlierDisclaimerAgreementGivesAllConsentsOnlyBeforeGeneralConsent() {
        Utils.setHasDisclaimerAgreed(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        DataUsageManager stored = new DataUsageManager(app);
        assertTrue(stored.isGeneralConsentGiven());
        assertTrue(stored.isPersonalizedAdsConsentGiven());
        assertTrue(stored.isAppUsageTrackingConsentGiven());

        app.getDataUsageManager().setIsPersonalizedAdsConsentGiven(false);
        app.getDataUsageManager().setIsAppUsageTrackingConsentGiven(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(new DataUsageManager(app).isPersonalizedAdsConsentGiven());
        assertFalse(new DataUsageManager(app).isAppUsageTrackingConsentGiven());
    }

    @Test
    public void bluetoothIsSwitchedOnOrItsAbsenceDisablesTheButtons() {
        // With the adapter off, opening the main screen switches it on.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        openWithConsent();
        assertTrue(adapter.isEnabled());

        // Without Bluetooth support the screen shows device_without_bt as a toast and disables
        // Start and Stop.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = openWithConsent().get();
        assertEquals(app.getString(R.string.device_without_bt), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.btn_start).isEnabled());
        assertFalse(main.findViewById(R.id.btn_stop).isEnabled());
    }

    @Test
    public void bannerIsShownAfterConsentAndFollowsTheScreen() {
        // Personalized-ads consent is withdrawn first, so the request must carry npa=1, AdMob's
        // extra for non-personalized ads, next to the test device id.
        app.getDataUsageManager().setIsPersonalizedAdsConsentGiven(false);
        ActivityController<MainActivity> controller = openWithConsent();
        AdView banner = controller.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdRequest request = banner.getAdRequest();
        assertTrue(request.getTestDevices().contains("YOUR_TEST_DEVICE_ID"));
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // The activity hands its pause, resume and destroy on to the banner.
        controller.pause();
        assertTrue(banner.isPaused());
        controller.resume();
        assertFalse(banner.isPaused());
        controller.pause().stop().destroy();
        assertTrue(banner.isDestroyed());
    }

    @Test
    public void analyticsFollowTheTrackingConsent() {
        // With tracking consent not withdrawn, analytics collection is on and Crashlytics is
        // registered with Fabric; after withdrawing it, reopening turns collection off.
        openWithConsent();
        assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        assertNotNull(Fabric.getKit(Crashlytics.class));

        app.getDataUsageManager().setIsAppUsageTrackingConsentGiven(false);
        openWithConsent();
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
    }
}
