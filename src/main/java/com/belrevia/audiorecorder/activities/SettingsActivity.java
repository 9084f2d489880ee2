/*
 * Hosts the recording settings screen. onCreate sets the layout and toolbar, then puts a
 * SettingsFragment into the container, which builds its preferences from an XML resource. The
 * preference library saves the user's choices, and Storage reads them when a recording starts. The
 * up arrow closes the screen.
 */
package com.belrevia.audiorecorder.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import com.belrevia.audiorecorder.R;

/**
 * The recording settings: sample rate and channels, kept as text in the default
 * SharedPreferences under Storage.PREFERENCE_RATE and Storage.PREFERENCE_CHANNELS.
 */
public class SettingsActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_settings);
        toolbar = findViewById(R.id.toolbar);
        setToolBarProperties();
        // After a recreation such as a rotation, the fragment manager restores the existing
        // fragment. Adding another copy here would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_settings_container, new SettingsFragment())
                    .commit();
        }
    }

    private void setToolBarProperties() {
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.settings_title));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finishing, the up case still falls through to super, and super's result is
            // returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so that the system can recreate the fragment on its own, without an enclosing
     * activity instance.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A null rootKey shows the root of preferences_settings.
            setPreferencesFromResource(R.xml.preferences_settings, rootKey);
        }
    }
}
