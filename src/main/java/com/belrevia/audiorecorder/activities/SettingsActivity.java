package com.belrevia.audiorecorder.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.Preference;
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
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences_settings, rootKey);
        }

        /**
         * The library's own version calls getParentFragmentManager, which the fragment library
         * of this build lacks; the list dialog is shown through getFragmentManager instead.
         */
        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            if (preference instanceof ListPreference) {
                DialogFragment dialogFragment = ListPreferenceDialogFragmentCompat.newInstance(preference.getKey());
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }
}
