/*
 * Supplies the shared data usage settings screen with the DataUsageManager that MainApplication
 * provides.
 */
package idu.com.mmsf.mmimusicstreamingfree.AdHelper.data_usage;

import idu.com.ad.admanager.data_usage.DataUsageManager;
import idu.com.mmsf.mmimusicstreamingfree.MainApplication;

/**
 * DataUsageSettingsActivity
 */
public class DataUsageSettingsActivity extends idu.com.ad.admanager.data_usage.DataUsageSettingsActivity {

    @Override
    public DataUsageManager getDataUsageManager(){
        // The cast needs the application object to be MainApplication, else it throws.
        return ((MainApplication) getApplicationContext()).getDataUsageManager();
    }
}
