/*
 * Holds process-wide state: static flags and the saved volume, which the widget and the streaming
 * service read and write. It also builds one AdManager and one DataUsageManager per application
 * object, each on first request. getAdManager calls getDataUsageManager, so the ad manager and the
 * consent screen share one DataUsageManager.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.support.multidex.MultiDexApplication;

import idu.com.ad.admanager.data_usage.DataUsageManager;
import idu.com.mmsf.mmimusicstreamingfree.AdHelper.AdManager;

/**
 * Global Application class
 */
public class MainApplication extends MultiDexApplication {
    // Global properties
    private static boolean isServiceRunning = false;
    /**
     * Music-stream volume that the streaming service saves before raising the volume and restores
     * from here when it stops.
     */
    private static int volumeOnStart;
    /**
     * Starts as true. While it is false, the streaming service leaves audio settings alone and
     * posts no notification.
     */
    private static boolean isDemoOk = true;

    // Ads
    private AdManager mAdManager;
    private DataUsageManager mDataUsageManager;

    /**
     * Ads
     */
    public AdManager getAdManager() {
        if (mAdManager == null) {
            mAdManager = new AdManager(getApplicationContext(), null, getDataUsageManager());
        }
        return mAdManager;
    }

    public DataUsageManager getDataUsageManager() {
        if(mDataUsageManager == null)
            mDataUsageManager = new DataUsageManager(getApplicationContext());
        return mDataUsageManager;
    }

    /**
     * Properties
     */
    public static boolean getIsServiceRunning() {
        // Read by the widget to choose its icon and to decide whether a tap starts or stops the
        // service.
        return MainApplication.isServiceRunning;
    }

    public static void setIsServiceRunning(boolean isServiceRunning) {
        MainApplication.isServiceRunning = isServiceRunning;
    }

    public static int getVolumeOnStart() {
        return MainApplication.volumeOnStart;
    }

    public static void setVolumeOnStart(int volume) {
        MainApplication.volumeOnStart = volume;
    }

    public static boolean getIsDemoOk() {
        return MainApplication.isDemoOk;
    }

    public static void setIsDemoOk(boolean isDemoOk) {
        MainApplication.isDemoOk = isDemoOk;
    }
}
