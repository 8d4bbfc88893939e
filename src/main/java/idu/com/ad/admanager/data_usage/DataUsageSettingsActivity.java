/*
 * Lets the user switch personalized ads and app usage tracking consent on and off, persisting each
 * change through the DataUsageManager a subclass provides. Each consent has two controls: a
 * SwitchCompat whose checked-change listener writes the new state, and an ImageButton that flips
 * the stored value and then moves the switch to match. initialize binds the views, attaches the
 * listeners and only then loads the stored values into the switches. The Up arrow just finishes,
 * with no result set.
 */
package idu.com.ad.admanager.data_usage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import idu.com.ad.admanager.R;

public abstract class DataUsageSettingsActivity extends AppCompatActivity
{


    private ImageButton mIbPersonalizedAdsConsent;
    private ImageButton mIbAppUsageTrackingConsent;
    private SwitchCompat mSwitchPersonalizedAdsConsent;
    private SwitchCompat mSwitchAppUsageTrackingConsent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_settings);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The listener fields are assigned by field initializers when the activity is constructed, so
     * they already exist when onCreate calls this.
     */
    private void initialize()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mIbPersonalizedAdsConsent = findViewById(R.id.ib_data_usage_personalized_ads_consent);
        mIbAppUsageTrackingConsent = findViewById(R.id.ib_data_usage_app_usage_tracking_consent);
        mSwitchPersonalizedAdsConsent = findViewById(R.id.switch_data_usage_personalized_ads_consent);
        mSwitchAppUsageTrackingConsent = findViewById(R.id.switch_data_usage_app_usage_tracking_consent);

        mIbPersonalizedAdsConsent.setOnClickListener(mOnPersonalizedAdsConsentListener);
        mIbAppUsageTrackingConsent.setOnClickListener(mOnAppUsageTrackingConsentListener);
        mSwitchPersonalizedAdsConsent.setOnCheckedChangeListener(mOnPersonalizedAdsConsentCheckedChangedListener);
        mSwitchAppUsageTrackingConsent.setOnCheckedChangeListener(mOnAppUsageTrackingConsentCheckedChangedListener);

        // The listeners are attached first, so these setChecked calls may fire them and write the
        // loaded value back; with nothing stored yet, the true defaults get saved.
        mSwitchPersonalizedAdsConsent.setChecked(getDataUsageManager().isPersonalizedAdsConsentGiven());
        mSwitchAppUsageTrackingConsent.setChecked(getDataUsageManager().isAppUsageTrackingConsentGiven());
    }


    View.OnClickListener mOnPersonalizedAdsConsentListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The new value is derived from the stored flag, not from the switch; for example a
            // stored true gives false, which is saved and then shown.
            boolean isChecked = !getDataUsageManager().isPersonalizedAdsConsentGiven();
            getDataUsageManager().setIsPersonalizedAdsConsentGiven(isChecked);
            // setChecked fires the switch's checked-change listener when the state changes, which
            // saves the same value a second time.
            mSwitchPersonalizedAdsConsent.setChecked(isChecked);
        }
    };

    View.OnClickListener mOnAppUsageTrackingConsentListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean isChecked = !getDataUsageManager().isAppUsageTrackingConsentGiven();
            getDataUsageManager().setIsAppUsageTrackingConsentGiven(isChecked);
            mSwitchAppUsageTrackingConsent.setChecked(isChecked);
        }
    };

    /**
     * Fires on user taps and on programmatic setChecked calls alike, so every change to the switch
     * is persisted.
     */
    CompoundButton.OnCheckedChangeListener mOnPersonalizedAdsConsentCheckedChangedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            getDataUsageManager().setIsPersonalizedAdsConsentGiven(isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener mOnAppUsageTrackingConsentCheckedChangedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            getDataUsageManager().setIsAppUsageTrackingConsentGiven(isChecked);
        }
    };


    /**
     * Must return the same manager the consent screen and the rest of the app read, or changes
     * made here won't reach them.
     */
    public abstract DataUsageManager getDataUsageManager();

}
