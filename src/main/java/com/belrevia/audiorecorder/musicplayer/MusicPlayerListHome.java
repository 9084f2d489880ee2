/*
 * Shows the song and album lists in two tabs, and shows a list only once the audio read permission
 * is granted. onCreate finds the views, sets up the toolbar and the tabs, and then checks the
 * permission. A grant, either found at once or reported in onRequestPermissionsResult, sets
 * isReadAudioPermissionGranted, and showSelectedTab then puts the fragment for the current tab in
 * the container. Tab changes also call showSelectedTab, which does nothing while the flag is
 * false.
 */
package com.belrevia.audiorecorder.musicplayer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belrevia.audiorecorder.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;

/**
 * The music library: a songs tab and an albums tab. The lists read MediaStore audio, so they are
 * shown only once the read permission is granted.
 */
public class MusicPlayerListHome extends AppCompatActivity {

    /**
     * Request code that ties the permission result back to this screen's request.
     */
    private static final int MY_PERMISSIONS_READ_AUDIO = 601;
    Toolbar toolbar;
    TabLayout tabLayout;
    /**
     * Set only on a grant and never cleared while the activity lives.
     */
    boolean isReadAudioPermissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_music_player_list_home);
        findAllViewByIds();
        setToolBarProperties();
        setTabLayoutParams();
        // Runs after the tabs exist, because a grant reads the selected tab position.
        requestReadAudioPermission();
    }

    private void findAllViewByIds() {
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_music_list);
    }

    private void setToolBarProperties() {
        try {
            setSupportActionBar(toolbar);
            // The up arrow shown here is handled in onOptionsItemSelected.
            getSupportActionBar().setTitle(getResources().getString(R.string.music_player_title));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTabLayoutParams() {
        // Tab 0 shows all songs, tab 1 the albums.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.songs_text)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.albums_text)));
        // The listener is added after the tabs, so selecting the first tab as it is added does not
        // call showSelectedTab. The permission path shows that first fragment instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSelectedTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void showSelectedTab(int position) {
        // Without the permission the lists would find nothing, so no fragment is shown.
        if (!isReadAudioPermissionGranted) {
            return;
        }
        try {
            Fragment fragment;
            // Any position other than 1 gives the songs list, including -1 when no tab is
            // selected.
            if (position == 1) {
                fragment = new MusicPlayerAlbumsFragment();
            } else {
                fragment = new MusicPlayerAllSongsFragment();
            }
            // replace drops whatever list fragment the container held, so switching tabs swaps the
            // lists rather than stacking them.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_music_list_container, fragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getReadAudioPermission() {
        // From Android 13 (API 33) MediaStore audio is read with READ_MEDIA_AUDIO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_AUDIO;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private void requestReadAudioPermission() {
        // Only one permission is requested, so its result is read from grantResults[0].
        final String[] permissions = new String[]{getReadAudioPermission()};
        // When the permission is already granted, the list is shown now and no dialog or request
        // follows.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            isReadAudioPermissionGranted = true;
            showSelectedTab(tabLayout.getSelectedTabPosition());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            // The rationale dialog appears only after an earlier denial.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(getResources().getString(R.string.permission_title_rationale));
            builder.setMessage(getResources().getString(R.string.permission_read_storage_rationale));
            builder.setPositiveButton(getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The request is made only when the user presses OK. Cancel has a null
                    // listener, so it just closes the dialog and the lists stay empty.
                    ActivityCompat.requestPermissions(MusicPlayerListHome.this, permissions, MY_PERMISSIONS_READ_AUDIO);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.label_cancel), null);
            builder.show();
        } else {
            // The result arrives later in onRequestPermissionsResult, with
            // MY_PERMISSIONS_READ_AUDIO as its request code.
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_READ_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_READ_AUDIO) {
            // An empty result, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isReadAudioPermissionGranted = true;
                showSelectedTab(tabLayout.getSelectedTabPosition());
            } else {
                // On a denial the lists stay hidden, and the toast reuses the rationale text.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_read_storage_rationale), Toast.LENGTH_LONG).show();
            }
        } else {
            // Results for any other request code are left to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen rather than opening a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
