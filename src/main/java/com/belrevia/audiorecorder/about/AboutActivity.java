/*
 * Shows a fixed about screen. onCreate inflates the layout, binds the toolbar and the two text
 * views, and makes the toolbar the action bar with a title and an up arrow. It then fills in the
 * app name and the build's version name. Pressing the up arrow closes the screen.
 */
package com.belrevia.audiorecorder.about;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrevia.audiorecorder.BuildConfig;
import com.belrevia.audiorecorder.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView tvAppName, tvAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_about);
        toolbar = findViewById(R.id.toolbar);
        tvAppName = findViewById(R.id.tv_app_name);
        tvAppVersion = findViewById(R.id.tv_app_version);
        setToolBarProperties();
        tvAppName.setText(getResources().getString(R.string.app_name));
        // For example "Version 1.1.18".
        tvAppVersion.setText(getResources().getString(R.string.common_version_text) + " " + BuildConfig.VERSION_NAME);
    }

    /**
     * Any exception while setting up the action bar is printed and swallowed, so the screen still
     * opens, possibly without its title or up arrow.
     */
    private void setToolBarProperties() {
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getResources().getString(R.string.about_title));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the action bar gives the up arrow. Finishing returns to
        // whatever screen lies beneath in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
