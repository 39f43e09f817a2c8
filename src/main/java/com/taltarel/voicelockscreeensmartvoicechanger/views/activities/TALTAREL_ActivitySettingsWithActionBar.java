/*
 * Hosts a PreferenceFragment that inflates R.xml.preferences into the activity's content area,
 * under an action bar whose up arrow closes the screen.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.taltarel.voicelockscreeensmartvoicechanger.R;

/**
 * Settings screen: the preferences of res/xml/preferences.xml under an action bar with an up
 * arrow. Values go to the default SharedPreferences the rest of the app reads.
 */
public class TALTAREL_ActivitySettingsWithActionBar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // replace keeps exactly one settings fragment in android.R.id.content.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home. Finishing returns to whatever screen is below
        // this one on the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so the framework can create the fragment again on recreation without an outer
     * activity instance.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
