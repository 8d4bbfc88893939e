/*
 * Hosts the app's main screen: a navigation drawer, start and stop buttons for BTStreamingService,
 * a status image and an ad banner. Each onStart first treats an accepted disclaimer as full
 * consent. With general consent it then enables Bluetooth, runs autostart at most once per
 * activity instance and shows the banner; without it, it opens the consent screen for a result,
 * and a non-OK result closes this activity. Analytics collection follows the app usage tracking
 * consent on every start. The running flag lives in MainApplication and is shared with
 * AudioStateReceiver, and the status image is redrawn from it after each start, stop and resume.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import idu.com.mmsf.mmimusicstreamingfree.AdHelper.AdManager;
import idu.com.mmsf.mmimusicstreamingfree.AdHelper.data_usage.DataUsageConsentActivity;
import idu.com.mmsf.mmimusicstreamingfree.AdHelper.data_usage.DataUsageSettingsActivity;
import idu.com.mmsf.mmimusicstreamingfree.services.BTStreamingService;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{


    /**
     * Any value works as long as onActivityResult compares against this same constant; it only
     * tells the consent result apart from others.
     */
    private static final int DATA_USAGE_CONSENT_ACTIVITY_REQUEST_CODE = 564;
    private AdView mAdView;
    /**
     * Set on the first start with consent, so autostart runs once when the screen opens and not
     * again when the user comes back to it.
     */
    private boolean mIsAutostartChecked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The banner is only loaded in onStart once consent is known; here the view is just kept
        // for the lifecycle calls below.
        mAdView = findViewById(R.id.adView);
    }

    private void showDataUsageConsentActivity()
    {
        Intent intent = new Intent(this, DataUsageConsentActivity.class);
        // Started for a result so onActivityResult can close this screen when consent is refused.
        startActivityForResult(intent, DATA_USAGE_CONSENT_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every branch, including unknown ids, falls through to closing the drawer and returning
        // true, which marks the item as handled.
        if (id == R.id.nav_settings)
        {
            Intent intent = new Intent(MainActivity.this, MainPreferenceActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_bluetooth)
        {
            Intent intent = new Intent();
            intent.setAction(Constants.INTENT_BLUETOOTHSETTINGS);
            startActivity(intent);
        }
        else if (id == R.id.nav_disclaimer)
        {
            startActivity(new Intent(this, DisclaimerActivity.class));
        }
        else if (id == R.id.nav_imprint)
        {
            startActivity(new Intent(this, ImprintActivity.class));
        }
        else if (id == R.id.nav_data_usage_settings)
        {
            startActivity(new Intent(this, DataUsageSettingsActivity.class));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Button Listeners
        final Button btnStart = findViewById(R.id.btn_start);
        // Listeners are set in onStart, so they are attached again each time the activity becomes
        // visible; each call replaces the earlier listener.
        btnStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startService(false);
            }
        });

        final Button btnStop = findViewById(R.id.btn_stop);
        btnStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stopService();
            }
        });


        // an accepted disclaimer counts as full data usage consent
        if (Utils.hasDisclaimerAgreed(getApplicationContext()))
        {
            // Flags are only filled when general consent is missing, so later choices made in the
            // settings screen are not overwritten on every start.
            if (!(((MainApplication) getApplicationContext()).getDataUsageManager().isGeneralConsentGiven()))
            {
                ((MainApplication) getApplicationContext()).getDataUsageManager().setIsGeneralConsentGiven(true);
                ((MainApplication) getApplicationContext()).getDataUsageManager().setIsAppUsageTrackingConsentGiven(true);
                ((MainApplication) getApplicationContext()).getDataUsageManager().setIsPersonalizedAdsConsentGiven(true);
            }
        }

        // On a first launch without consent this branch is skipped and the consent screen opens;
        // when it finishes with RESULT_OK and this activity becomes visible again, onStart repeats
        // with consent stored and takes this branch.
        if (((MainApplication) getApplicationContext()).getDataUsageManager().isGeneralConsentGiven())
        {
            AdManager.AdActive = true;

            if (BluetoothAdapter.getDefaultAdapter() != null)
            {
                if (!(BluetoothAdapter.getDefaultAdapter().isEnabled()))
                {
                    // enable turns Bluetooth on without a prompt; on a device with no adapter the
                    // start and stop buttons are disabled instead.
                    BluetoothAdapter.getDefaultAdapter().enable();
                }

            }
            else
            {
                Toast.makeText(this, R.string.device_without_bt, Toast.LENGTH_LONG).show();
                deactivateUI(btnStart, btnStop);
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Example: with autostart on, the first onStart reads true and starts the service;
            // mIsAutostartChecked is then true, so returning from another screen yields false and
            // only the status image is refreshed.
            boolean autostart = !mIsAutostartChecked && sharedPref.getBoolean(Constants.PREFERENCES_AUTOSTART, false);
            mIsAutostartChecked = true;
            if (autostart) // Autostart activated?
            {
                // Passing true makes startService count three page views instead of one.
                startService(true);
            }
            else
            {
                updateStateImage();
            }

            initAds();
        }
        else
        {
            showDataUsageConsentActivity();
        }


        // Runs whether or not general consent exists; with nothing stored, the tracking flag
        // defaults to true.
        if (((MainApplication) getApplication()).getDataUsageManager().isAppUsageTrackingConsentGiven())
        {
            // Google Analytics
            FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);

            // Fabric
            Fabric.with(getApplicationContext(), new Crashlytics());
        }
        else
        {
            // Google Analytics
            FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Declining, or leaving the consent screen in any way that sets no OK result, closes the
        // main screen, so it is not used without consent.
        if (requestCode == DATA_USAGE_CONSENT_ACTIVITY_REQUEST_CODE && resultCode != RESULT_OK)
            finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws from MainApplication's running flag each time the screen comes back to the
        // front.
        updateStateImage();

        // go on with banner
        ((MainApplication) getApplication()).getAdManager().resumeBanner(mAdView);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // halt banner
        ((MainApplication) getApplication()).getAdManager().pauseBanner(mAdView);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // destroy banner
        ((MainApplication) getApplication()).getAdManager().destroyBanner(mAdView);
    }

    private void initAds()
    {
        ((MainApplication) getApplication()).getAdManager().showBanner(mAdView);
    }

    private void deactivateUI(Button btnStart, Button btnStop)
    {
        btnStart.setEnabled(false);
        btnStop.setEnabled(false);
    }

    private void startService(boolean AutoStart)
    {
        // When getIsDemoOk is false nothing happens: no service start, no flag change and no page
        // view.
        if (MainApplication.getIsDemoOk())
        {
            startService(new Intent(this, BTStreamingService.class));
            // The flag is set right after the start request, not when the service actually runs,
            // and AudioStateReceiver reads it to decide on restarts.
            MainApplication.setIsServiceRunning(true);

            updateStateImage();

            Utils.add1ToNumberPageViews(this);

            if (AutoStart)
            {
                /* Bei Autostart 3x zählen */

                Utils.add1ToNumberPageViews(this);
                Utils.add1ToNumberPageViews(this);
            }
        }
    }

    private void stopService()
    {
        stopService(new Intent(this, BTStreamingService.class));
        // Clearing the flag stops AudioStateReceiver from restarting the service after an SCO
        // drop.
        MainApplication.setIsServiceRunning(false);

        updateStateImage();

        // Stopping counts one page view, the same as a manual start.
        Utils.add1ToNumberPageViews(this);
    }

    private void updateStateImage()
    {
        ImageView imageStatus = findViewById(R.id.iv_status);

        if (MainApplication.getIsServiceRunning())
        {
            imageStatus.setImageResource(R.drawable.btn_on);
        }
        else
        {
            imageStatus.setImageResource(R.drawable.btn_off);
        }
    }
}
