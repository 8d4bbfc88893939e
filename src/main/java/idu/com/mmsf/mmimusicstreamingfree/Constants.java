/*
 * Holds the shared preference keys, the disclaimer page address, the Bluetooth settings intent
 * action and the widget state action used across the app. Code reading the same preferences
 * elsewhere must use these exact keys.
 */
package idu.com.mmsf.mmimusicstreamingfree;

public class Constants
{

    // disclaimer
    public static final String PREFERENCES = "MMSFPREF";
    public static final String PREFERENCES_DISCLAIMER_AGREED = "DisclaimerAgreed";
    public static final String PREFERENCES_NUMBERPAGEVIEWS = "NUMBERPAGEVIEWS";
    public static final String DISCLAIMER_URL = "https://vendor.example/WebServices/mmimusicstreaming/disclaimer.html";

    // autostart
    public static final String PREFERENCES_AUTOSTART = "autostart";

    // intent filter
    public static final String INTENT_BLUETOOTHSETTINGS = "android.settings.BLUETOOTH_SETTINGS";

    // widget
    public static final String WIDGET_ACTION_CHANGE_STATE = "ActionChangeState";

}
