/*
 * Customizes the library's data-usage consent screen by supplying the application's shared
 * DataUsageManager, a background image and a detail message. The message's terms-of-use and
 * privacy-policy phrases are turned into links with custom schemes. When an intent carrying either
 * scheme reaches this activity, it opens DisclaimerActivity.
 */
package idu.com.mmsf.mmimusicstreamingfree.AdHelper.data_usage;

import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import idu.com.ad.admanager.data_usage.DataUsageManager;
import idu.com.mmsf.mmimusicstreamingfree.DisclaimerActivity;
import idu.com.mmsf.mmimusicstreamingfree.GlideApp;
import idu.com.mmsf.mmimusicstreamingfree.MainApplication;
import idu.com.mmsf.mmimusicstreamingfree.R;

import java.util.regex.Pattern;

/**
 * DataUsageConsentActivity
 */
public class DataUsageConsentActivity extends idu.com.ad.admanager.data_usage.DataUsageConsentActivity {

    /**
     * Each scheme is used twice: as the link prefix in initializeDetailMessage and as the value
     * matched in onNewIntent. Both places must agree.
     */
    private final static String SCHEME_TERMS_OF_USE = "mmimusicstreamingfree.terms";
    private final static String SCHEME_PRIVACY_POLICY = "mmimusicstreamingfree.privacy";

    @Override
    public DataUsageManager getDataUsageManager(){
        // The application object is cast to MainApplication, which creates the manager on first
        // use and then returns that same instance.
        return ((MainApplication) getApplicationContext()).getDataUsageManager();
    }

    @Override
    public void setBackgroundImage(AppCompatImageView imageView){
        // Glide decodes the drawable as a bitmap and downsamples it, instead of decoding it at
        // full resolution.
        GlideApp.with(this).asBitmap().load(R.drawable.bg).downsample(DownsampleStrategy.AT_MOST).into(imageView);
    }

    @Override
    public void initializeDetailMessage(TextView tv){
        final String TERMS_OF_USE = getResources().getString(R.string.data_usage_consent_detail_term_of_use);
        final String PRIVACY_POLICY = getResources().getString(R.string.data_usage_consent_detail_privacy_policy);
        // The detail format string receives the terms phrase as its first argument and the privacy
        // phrase as its second.
        tv.setText(String.format(getResources().getString(R.string.data_usage_consent_detail), TERMS_OF_USE, PRIVACY_POLICY));
        // Without LinkMovementMethod, the link spans added below would not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Every occurrence of the phrase becomes a link whose URL is the scheme, a colon and the
        // matched text, for example mmimusicstreamingfree.terms: followed by the terms-of-use
        // phrase.
        Linkify.addLinks(tv, Pattern.compile(TERMS_OF_USE), SCHEME_TERMS_OF_USE + ":");
        Linkify.addLinks(tv, Pattern.compile(PRIVACY_POLICY), SCHEME_PRIVACY_POLICY + ":");
    }

    @Override
    public void showDataUsageSettingsActivity(){
        Intent intent = new Intent(DataUsageConsentActivity.this, DataUsageSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Schemes are compared without regard to case. An intent with no scheme, or with another
        // scheme, gets only the superclass handling.
        if (intent != null && intent.getScheme() != null) {
            if (intent.getScheme().equalsIgnoreCase(SCHEME_TERMS_OF_USE)) {
                startActivity(new Intent(DataUsageConsentActivity.this, DisclaimerActivity.class));
            }
            else if (intent.getScheme().equalsIgnoreCase(SCHEME_PRIVACY_POLICY)) {
                startActivity(new Intent(DataUsageConsentActivity.this, DisclaimerActivity.class));
            }
        }
    }
}
