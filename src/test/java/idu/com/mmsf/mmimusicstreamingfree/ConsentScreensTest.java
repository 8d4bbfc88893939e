/*
 * Drives the data-usage consent and settings screens under Robolectric, checking the result each
 * hands back and the consents it stores, which are read back through a freshly built
 * DataUsageManager so that persisted state, not activity state, is tested. Later steps in a test
 * rely on consents saved by earlier ones.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;

import idu.com.ad.admanager.data_usage.DataUsageManager;
import idu.com.mmsf.mmimusicstreamingfree.AdHelper.data_usage.DataUsageConsentActivity;
import idu.com.mmsf.mmimusicstreamingfree.AdHelper.data_usage.DataUsageSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentScreensTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * setup() runs the lifecycle through resume, so views can be clicked at once.
     */
    private static DataUsageConsentActivity openConsent() {
        return Robolectric.buildActivity(DataUsageConsentActivity.class).setup().get();
    }

    /**
     * Clicks a DialogInterface.BUTTON_* button of the latest dialog, which must be a support
     * AlertDialog, then drains the main looper so the handler's result and finish have happened
     * before the caller asserts.
     */
    private static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentButtonStoresConsentAndSettingsButtonOpensSettings() {
        DataUsageConsentActivity consent = openConsent();
        consent.findViewById(R.id.btn_show_data_usage_settings).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // is checked once.
        assertEquals(DataUsageSettingsActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());

        consent.findViewById(R.id.btn_consent_data_usage).performClick();
        assertTrue(new DataUsageManager(app).isGeneralConsentGiven());
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        assertTrue(consent.isFinishing());
    }

    /**
     * Refusing in the leave dialog, agreeing after pressing Up, and leaving once consent is
     * stored, which asks nothing.
     */
    @Test
    public void leavingWithoutConsentAsksAndTheAnswerDecides() {
        DataUsageConsentActivity refused = openConsent();
        refused.onBackPressed();
        assertFalse(refused.isFinishing());
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertTrue(refused.isFinishing());
        assertFalse(new DataUsageManager(app).isGeneralConsentGiven());

        DataUsageConsentActivity agreed = openConsent();
        // android.R.id.home is the Up button; it leads to the same dialog as Back.
        shadowOf(agreed).clickMenuItem(android.R.id.home);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(agreed).getResultCode());
        assertTrue(new DataUsageManager(app).isGeneralConsentGiven());

        DataUsageConsentActivity given = openConsent();
        // Kept so the test can show no newer dialog appears: the consent saved by the previous
        // case lets Back finish directly.
        AlertDialog lastDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        given.onBackPressed();
        assertTrue(given.isFinishing());
        assertEquals(lastDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void termsAndPrivacyLinksComeBackAndOpenTheDisclaimer() throws Exception {
        ActivityController<DataUsageConsentActivity> controller = Robolectric.buildActivity(DataUsageConsentActivity.class).setup();
        DataUsageConsentActivity consent = controller.get();
        TextView detail = consent.findViewById(R.id.tv_detail);
        // Exactly two spans are expected over the whole text, terms first, privacy second.
        URLSpan[] links = ((Spanned) detail.getText()).getSpans(0, detail.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertTrue(links[0].getURL().startsWith("mmimusicstreamingfree.terms:"));
        assertTrue(links[1].getURL().startsWith("mmimusicstreamingfree.privacy:"));

        for (URLSpan link : links) {
            // URLSpan.onClick starts an ACTION_VIEW intent, which the shadow records instead of
            // launching.
            link.onClick(detail);
            Intent view = shadowOf(consent).getNextStartedActivity();
            ComponentName target = view.resolveActivity(app.getPackageManager());
            assertEquals(DataUsageConsentActivity.class.getName(), target.getClassName());
            // singleTop lets the running screen receive the link as a new intent, which newIntent
            // imitates; the screen then opens the disclaimer.
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(target, 0).launchMode);
            controller.newIntent(view);
            assertEquals(DisclaimerActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        }

        // Glide keeps its running request as the target view's tag, so a Request there shows the
        // background was loaded through Glide; GlideRequests is Glide's generated API.
        assertTrue(Glide.with(consent) instanceof GlideRequests);
        assertTrue(consent.findViewById(R.id.iv_background).getTag() instanceof Request);
    }

    /**
     * With nothing stored both switches start on; each consent changes by its switch or by the
     * image button beside it.
     */
    @Test
    public void settingsSwitchesAndImageButtonsChangeAndKeepTheConsents() {
        DataUsageSettingsActivity settings = Robolectric.buildActivity(DataUsageSettingsActivity.class).setup().get();
        SwitchCompat personalizedAds = settings.findViewById(R.id.switch_data_usage_personalized_ads_consent);
        SwitchCompat tracking = settings.findViewById(R.id.switch_data_usage_app_usage_tracking_consent);
        assertTrue(personalizedAds.isChecked());
        assertTrue(tracking.isChecked());

        personalizedAds.performClick();
        settings.findViewById(R.id.ib_data_usage_app_usage_tracking_consent).performClick();
        assertFalse(tracking.isChecked());
        // A new manager reads what was saved, so each click was stored without leaving the screen.
        DataUsageManager stored = new DataUsageManager(app);
        assertFalse(stored.isPersonalizedAdsConsentGiven());
        assertFalse(stored.isAppUsageTrackingConsentGiven());

        settings.findViewById(R.id.ib_data_usage_personalized_ads_consent).performClick();
        tracking.performClick();
        assertTrue(personalizedAds.isChecked());
        stored = new DataUsageManager(app);
        assertTrue(stored.isPersonalizedAdsConsentGiven());
        assertTrue(stored.isAppUsageTrackingConsentGiven());
    }
}
