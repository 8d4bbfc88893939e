/*
 * Puts a PreferenceFragment into the activity's content area; the fragment inflates its entries
 * from R.xml.preferences.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen with the autostart switch, kept in the default shared preferences that
 * MainActivity reads.
 */
public class MainPreferenceActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the framework restores the fragment, and
        // replacing it would drop that instance for a new one.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
