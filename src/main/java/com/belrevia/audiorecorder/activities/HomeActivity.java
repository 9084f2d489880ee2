/*
 * Runs the home screen: a navigation drawer, a storage gauge and a list of saved recordings read
 * from the LitePal Recordings table, with play, share, rename, delete, favourite and tag actions
 * on each row. Every change to the recordings ends by running allRecordingsDataLoader, which
 * rereads the table on a background thread, drops rows whose file is gone and swaps the shown list
 * on the main thread. The record button passes through a microphone permission check before
 * RecordingActivity opens. A Play Billing client connects at start-up, looks up one premium
 * product and any owned purchases, and stores the premium state in shared preferences that the
 * drawer header and the purchase prompt read back.
 */
package com.belrevia.audiorecorder.activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.about.AboutActivity;
import com.belrevia.audiorecorder.appUtils.AppUtils;
import com.belrevia.audiorecorder.audioTag.AudioTagManagerActivity;
import com.belrevia.audiorecorder.audioUtils.app.MainApplication;
import com.belrevia.audiorecorder.audioUtils.app.Storage;
import com.belrevia.audiorecorder.billing.Security;
import com.belrevia.audiorecorder.database.FavouritePlayList;
import com.belrevia.audiorecorder.database.Recordings;
import com.belrevia.audiorecorder.favourites.FavoritePlayListActivity;
import com.belrevia.audiorecorder.musicplayer.MusicPlayerListHome;
import com.belrevia.audiorecorder.search.CalendarSearchActivity;
import com.belrevia.audiorecorder.services.RecordingService;
import com.belrevia.audiorecorder.utils.CommonCalendarUtilities;
import com.belrevia.audiorecorder.utils.DataConnectivityDialog;
import com.belrevia.audiorecorder.utils.StorageUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener {

    /**
     * Package id appended to the store link that shareApp sends.
     */
    public static final String APP_PACKAGE_NAME = "com.belrevia.audiorecorder";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * results that carry any other code are ignored there.
     */
    public static final int MY_PERMISSIONS_AUDIO_RECORDING = 202;
    /**
     * Name of the preferences file holding the rate_never flag, which onBackPressed reads and the
     * rating dialog writes.
     */
    private static final String RATING_FILENAME = "DfAudioRatingAgain";
    /**
     * Request code for the tag editor; onActivityResult reloads the list only for this code when
     * the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_EDIT_TAG = 509;
    /**
     * Static, so it lasts as long as the process rather than one activity: once the purchase
     * prompt has been shown, a recreated HomeActivity does not show it again until the process
     * restarts.
     */
    public static boolean isInAppPurchaseDialogPrompted = false;

    /**
     * Also static: onBillingServiceDisconnected reconnects at most once per process, and later
     * disconnects are left alone.
     */
    public static boolean isBillingConnectionReTried = false;

    View headerLayout;
    MaterialButton mbtPurchasePremium;
    RelativeLayout rlPremiumVersionNavHeader;
    AppCompatCheckBox checkBox;
    TextView tvAppVersion;
    /**
     * Sample-rate text of the row last tapped, written by the row click listeners with "44" turned
     * into "44.1". The play button of showAudioInfoDialog reads this field, not a parameter, so
     * the value comes from the row whose options were opened.
     */
    String strRate;
    Storage storage;
    RecyclerView recRecordings;
    RecordingsListAdapter recordingsListAdapter;
    ExtendedFloatingActionButton fab;
    /**
     * Every Recordings row as last fetched, newest lastUpdate first; fetchDatabaseRecords fills it
     * on the loader's background thread.
     */
    List<Recordings> arrRecordingsTableList;
    /**
     * Rows the adapter shows, which are only those whose file existed at the last load. It stays
     * null until a load finds rows, and the adapter is created only once this list is non-empty.
     */
    List<Recordings> arrRecordingsCurrentList;
    RelativeLayout rlRecordingHint;
    ProgressBar pbSize;
    TextView tvSpace;
    TextView tvSpaceRatio;
    NavigationView navigationView;
    private DrawerLayout drawerLayout;
    Toolbar toolbar;
    MaterialButton btMusicPlayer;
    /**
     * Reset to true before each load and set to false if the background pass throws; false makes
     * onPostExecute show the empty-state hint instead of the list.
     */
    boolean isRecordingsLoadingSuccess = true;
    /**
     * audioRatingPrefs holds rate_never, inAppPrefs holds the purchase-dialog flags, and adPrefs
     * holds the is_audio_recorder_elite premium key.
     */
    SharedPreferences audioRatingPrefs, inAppPrefs, adPrefs;
    private ActionBarDrawerToggle mDrawerToggle;
    DataConnectivityDialog dataConnectivityDialog;
    /**
     * Set to true each time the recording screen is opened after the permission check passes.
     */
    boolean isRecordStoragePermissionGranted;
    /**
     * Icons read by index in showAudioInfoDialog: 0 ogg, 1 wav, 2 flac, 3 m4a, 4 mp3. The info
     * handler in showMoreOptionDialog passes fixed indices that depend on this order, so
     * reordering the array changes which icon each format gets.
     */
    int[] DRAWABLE_FORMAT = {
            R.drawable.ic_format_ogg,
            R.drawable.ic_format_wav,
            R.drawable.ic_format_flac,
            R.drawable.ic_format_m4a,
            R.drawable.ic_format_mp3};
    /**
     * Built in initBillingClientParams and used by every later billing call. It stays null if
     * building it threw.
     */
    private BillingClient billingClient;
    /**
     * Details of the premium product. They are set only when the product query returns that id,
     * and until then initiateInAppPurchase shows a toast instead of starting a purchase.
     */
    private SkuDetails primarySkuDetail;
    /**
     * Premium state held in memory for this instance. A found or new purchase sets it, and it is
     * checked before the purchase prompt.
     */
    private boolean isCurrentlyPremiumUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the layout is
        // inflated with it.
        setTheme(R.style.AppThemeHome);
        setContentView(R.layout.form_home_container);
        createNotificationChannels();
        // Order matters here. Views must be found before initParams, because its updateHeader
        // writes to tvSpace and pbSize. setNavHeaderViewDisplay reads adPrefs, which initParams
        // sets, and the header views, which initNavDrawerParams finds.
        findAllViewByIds();
        initParams();
        initToolBarParams();
        initNavDrawerParams();
        setNavHeaderViewDisplay();
        changeStatusBarColors();
        // The list loads asynchronously, and this code switches neither the list nor the hint
        // until onPostExecute runs.
        new allRecordingsDataLoader().execute();
        setAllOnClickListener();
    }

    /**
     * Looks up the views that the later setup steps and listeners write to, so it has to run
     * before any of them.
     */
    private void findAllViewByIds() {
        recRecordings = findViewById(R.id.rec_recordings_list);
        fab = findViewById(R.id.fab_home);
        rlRecordingHint = findViewById(R.id.rl_record_hint);
        pbSize = findViewById(R.id.pb_size);
        tvSpace = findViewById(R.id.space_left);
        tvSpaceRatio = findViewById(R.id.tv_space_ratio);
        drawerLayout = findViewById(R.id.home_drawer_layout);
        navigationView = findViewById(R.id.home_navigation_view);
        toolbar = findViewById(R.id.toolbar);
        btMusicPlayer = findViewById(R.id.bt_music_player);
    }

    /**
     * All setup steps share one try block, so an exception in one step skips every step after it.
     * For example, a failing StorageUtil call leaves storage, audioRatingPrefs and
     * dataConnectivityDialog unset.
     */
    private void initParams() {
        try {
            // The preferences files are opened before the billing client starts, because its later
            // callbacks read inAppPrefs and adPrefs.
            inAppPrefs = getSharedPreferences("inAppPrefsFile", MODE_PRIVATE);
            adPrefs = getSharedPreferences("dfAudioRecorderAdPrefsFile", MODE_PRIVATE);
            // Starts the billing connection; its results arrive later through
            // billingClientStateListener.
            initBillingClientParams();
            // Clears the cached audio playlist each time the home screen is created.
            new StorageUtil(HomeActivity.this).clearCachedAudioPlaylist();
            storage = new Storage(this);
            audioRatingPrefs = getSharedPreferences(RATING_FILENAME, MODE_PRIVATE);
            dataConnectivityDialog = new DataConnectivityDialog(HomeActivity.this);
            updateHeader();
            RecordingService.startIfPending(HomeActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initToolBarParams() {
        setSupportActionBar(toolbar);
        // An empty title, so the toolbar shows no text next to the drawer toggle.
        setTitle("");
    }

    private void initNavDrawerParams() {
        // The toggle ties the toolbar's navigation button to the drawer, and syncState sets its
        // icon to match whether the drawer is currently open or closed.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours instead of applying one shared tint.
        navigationView.setItemIconTintList(null);
        // Header views come from the first header of the navigation view. setNavHeaderViewDisplay
        // and updateNavHeaderOnPurchase need them later.
        headerLayout = navigationView.getHeaderView(0);
        rlPremiumVersionNavHeader = headerLayout.findViewById(R.id.rl_premium_version_nav_header);
        tvAppVersion = headerLayout.findViewById(R.id.tv_version_nav_header);
        mbtPurchasePremium = headerLayout.findViewById(R.id.mbt_purchase_premium);
        setAppVersionName();
        mbtPurchasePremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateInAppPurchase();
            }
        });

    }

    private void setAppVersionName() {
        // A hard-coded name that is shown only when the package lookup throws
        // NameNotFoundException.
        String strVersionName = "2.2.09";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            strVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Shown as the localized version label, a colon, then the version name.
        tvAppVersion.setText(getResources().getText(R.string.common_version_text) + " : " + strVersionName);
    }


    private void setNavHeaderViewDisplay() {
        // Only the non-premium case is handled: the buy button is shown and the premium badge
        // hidden. When the premium key is set, both keep whatever visibility the header layout
        // gives them.
        if (!adPrefs.getBoolean("is_audio_recorder_elite", false)) {
            mbtPurchasePremium.setVisibility(View.VISIBLE);
            rlPremiumVersionNavHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Each case closes the drawer before acting. Returning true for every id, including ids
        // that match no case, tells the navigation view to mark the item as selected.
        switch (menuItem.getItemId()) {
            case R.id.nav_item_1:
                drawerLayout.closeDrawers();
                startActivity(new Intent(HomeActivity.this, MusicPlayerListHome.class));
                break;
            case R.id.nav_item_2:
                drawerLayout.closeDrawers();
                startActivity(new Intent(HomeActivity.this, CalendarSearchActivity.class));
                break;
            case R.id.nav_item_3:
                drawerLayout.closeDrawers();
                startActivity(new Intent(HomeActivity.this, AboutActivity.class));
                break;
            case R.id.nav_item_4:
                drawerLayout.closeDrawers();
                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                break;
            case R.id.nav_item_5:
                drawerLayout.closeDrawers();
                shareApp();
                break;
            case R.id.nav_item_7:
                drawerLayout.closeDrawers();
                // The storage location Uri is reduced to its path part and wrapped as a File. If
                // the user confirms, the delete-all dialog removes that whole folder together with
                // every Recordings row.
                File file = new File(String.format("%s", Uri.parse(storage.getStoragePath().toString()).getPath()));
                showDeleteAllAlertDialog(new File(file.getAbsolutePath()));
                break;
            case R.id.nav_item_8:
                drawerLayout.closeDrawers();
                startActivity(new Intent(HomeActivity.this, FavoritePlayListActivity.class));
                break;
            default:
                break;
        }
        return true;
    }


    private void shareApp() {
        // Plain-text share of a store link built from APP_PACKAGE_NAME; the chooser lets the user
        // pick the receiving app.
        String strShareContent = "Hi There, Take a look on Top rated Audio Recorder App in Play store..." + "\n" +
                "https://play.google.com/store/apps/details?id=" + APP_PACKAGE_NAME;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, strShareContent);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_app_text)));
    }

    /**
     * Runs after each successful load. It hides the hint, shows the list and installs a fresh
     * adapter and layout manager, so the list binds to arrRecordingsCurrentList as just replaced
     * instead of relying on change notifications.
     */
    private void setRecyclerViewParams() {
        try {
            rlRecordingHint.setVisibility(View.GONE);
            recRecordings.setVisibility(View.VISIBLE);
            recordingsListAdapter = new RecordingsListAdapter();
            recRecordings.setAdapter(recordingsListAdapter);
            recRecordings.setLayoutManager(new LinearLayoutManager(HomeActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds rows by position from the activity's arrRecordingsCurrentList, which it reads
     * directly. That field must not be null while the adapter is attached.
     */
    public class RecordingsListAdapter extends RecyclerView.Adapter<RecordingsListAdapter.ResultViewHolder> {
        private LayoutInflater inflater;

        RecordingsListAdapter() {
            inflater = LayoutInflater.from(HomeActivity.this);
        }

        @NonNull
        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_recordings, parent, false);
            return new RecordingsListAdapter.ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            try {
                Recordings recordings = arrRecordingsCurrentList.get(position);
                holder.tvFileName.setText(recordings.getFileName());
                // Rows tagged dbVersion "2.0" store the duration in milliseconds. Older rows store
                // seconds, so 95 seconds becomes 95000 ms before both paths format through
                // MainApplication.formatDuration.
                if (recordings.getDbVersion() != null && recordings.getDbVersion().equalsIgnoreCase("2.0")) {
                    holder.tvDuration.setText(getResources().getString(R.string.duration_text) + " : " + MainApplication.formatDuration(LitePalApplication.getContext(), recordings.getDurationMillis()));
                } else {
                    long longIntDuration = recordings.getDurationSec() * 1000;
                    holder.tvDuration.setText(getResources().getString(R.string.duration_text) + " : " + MainApplication.formatDuration(LitePalApplication.getContext(), longIntDuration));
                }
                // The date comes from entryDate in milliseconds, and the time of day from the
                // stored hour and minute fields.
                holder.tvDate.setText(CommonCalendarUtilities.displayDateForTimeInMilliSeconds(recordings.getEntryDate()) + " " + CommonCalendarUtilities.getTimeOfDayForMilliSeconds(recordings.getHour(), recordings.getMinute()));
                // The icon is chosen by file extension, and an unknown extension falls back to the
                // wav icon. Any exception while binding is caught and printed, so the row may be
                // left only partly filled.
                switch (Storage.getExt(recordings.getFileName())) {
                    case "wav":
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_wav);
                        break;
                    case "ogg":
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_ogg);
                        break;
                    case "mp3":
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_mp3);
                        break;
                    case "flac":
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_flac);
                        break;
                    case "m4a":
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_m4a);
                        break;
                    default:
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_wav);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The list is non-null by the time this runs, because the adapter is created only
            // after a load has filled it.
            return arrRecordingsCurrentList.size();
        }

        /**
         * Holds the row views and wires the three row buttons once per holder. Each listener looks
         * up its row with getAdapterPosition at click time, so it follows the row's current
         * position rather than the position at creation.
         */
        class ResultViewHolder extends RecyclerView.ViewHolder {
            TextView tvFileName, tvDuration, tvDate;
            ImageView ivRecordFormat, ivShare;
            MaterialButton btPlay, btMoreOption;

            public ResultViewHolder(View itemView) {
                super(itemView);
                tvFileName = itemView.findViewById(R.id.tv_file_name);
                tvDate = itemView.findViewById(R.id.tv_date);
                tvDuration = itemView.findViewById(R.id.tv_duration);
                ivRecordFormat = itemView.findViewById(R.id.iv_recorder);
                btMoreOption = itemView.findViewById(R.id.bt_more_options);
                ivShare = itemView.findViewById(R.id.iv_share_audio);
                btPlay = itemView.findViewById(R.id.bt_play_audio);

                btMoreOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A stored rate of "44" is shown as "44.1", and any other value passes
                        // through unchanged. The result goes into the strRate field, which the
                        // info dialog's play button reads later.
                        if (arrRecordingsCurrentList.get(getAdapterPosition()).getStrRate().equals("44")) {
                            strRate = ("44.1");
                        } else {
                            strRate = (arrRecordingsCurrentList.get(getAdapterPosition()).getStrRate());
                        }
                        // Passes the row's id, name, path and channel, plus the adjusted rate, to
                        // the options dialog.
                        showMoreOptionDialog(arrRecordingsCurrentList.get(getAdapterPosition()).getId(), arrRecordingsCurrentList.get(getAdapterPosition()).getFileName(), arrRecordingsCurrentList.get(getAdapterPosition()).getAudioPath(), arrRecordingsCurrentList.get(getAdapterPosition()).getStrChannel(), strRate);
                    }
                });

                ivShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A failed share is caught here, so a bad path only prints a stack
                            // trace.
                            shareAudio(arrRecordingsCurrentList.get(getAdapterPosition()).getAudioPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                btPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Applies the same rate adjustment as the options button before opening
                        // the player.
                        if (arrRecordingsCurrentList.get(getAdapterPosition()).getStrRate().equals("44")) {
                            strRate = ("44.1");
                        } else {
                            strRate = (arrRecordingsCurrentList.get(getAdapterPosition()).getStrRate());
                        }
                        openAudio(arrRecordingsCurrentList.get(getAdapterPosition()).getAudioPath(),
                                arrRecordingsCurrentList.get(getAdapterPosition()).getFileName(), strRate, arrRecordingsCurrentList.get(getAdapterPosition()).getStrChannel());
                    }
                });
            }

        }

    }

    /**
     * Loads every Recordings row ordered by lastUpdate, newest first. An empty table gives an
     * empty list without a query, and a database exception also gives an empty list instead of
     * keeping the old one.
     */
    private void fetchDatabaseRecords() {
        try {
            if (LitePal.count(Recordings.class) > 0) {
                arrRecordingsTableList = LitePal.order("lastUpdate desc").find(Recordings.class);
            } else {
                arrRecordingsTableList = new ArrayList<>();
            }
        } catch (Exception e) {
            arrRecordingsTableList = new ArrayList<>();
        }
    }

    private void setAllOnClickListener() {
        // The record button reaches the recorder only through the permission check.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAudioRecordPermission(HomeActivity.this);
            }
        });

        btMusicPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MusicPlayerListHome.class));
            }
        });
    }


    /**
     * Back does not simply close the screen. Unless the user has set rate_never or is offline, it
     * shows the rating dialog, whose cancel button then ends the app. Otherwise the activity
     * finishes and System.exit ends the process, and any exception here also finishes and exits.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!audioRatingPrefs.getBoolean("rate_never", false)) {
                if (dataConnectivityDialog.isConnectingToInternet()) {
                    displayRatingDialog();
                } else {
                    finish();
                    System.exit(0);
                }
            } else {
                finish();
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            System.exit(0);
        }
    }

    /**
     * Asks only for RECORD_AUDIO. If it is held, the recorder opens at once. If not, and the
     * system says a rationale is due, a dialog explains first and requests on proceed; otherwise
     * it requests directly. The context must be an Activity, since it is cast for these calls.
     */
    private void requestAudioRecordPermission(final Context context) {
        final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        boolean isPermissionsWaitingForUser = false;
        int audioPermissionAction = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

        if (audioPermissionAction != PackageManager.PERMISSION_GRANTED) {
            isPermissionsWaitingForUser = true;
        }

        if (isPermissionsWaitingForUser) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[0])) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setMessage(getResources().getString(R.string.audio_storage_permission_hint));
                builder.setTitle(getResources().getString(R.string.permission_text));
                builder.setPositiveButton(getResources().getText(R.string.proceed_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context, permissions, MY_PERMISSIONS_AUDIO_RECORDING);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions((Activity) context, permissions, MY_PERMISSIONS_AUDIO_RECORDING);
            }
        } else {
            isRecordStoragePermissionGranted = true;
            RecordingActivity.startActivity(this, false);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults, as happens when the request is interrupted, counts as denied and
        // shows the hint toast.
        if (requestCode == MY_PERMISSIONS_AUDIO_RECORDING) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRecordStoragePermissionGranted = true;
                RecordingActivity.startActivity(this, false);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.audio_storage_permission_hint), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the tag editor triggers a reload; a cancelled edit leaves the
        // list as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_TAG) {
                new allRecordingsDataLoader().execute();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two checks are separate ifs, and in every case the item is also passed on to the
        // superclass.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
        }

        if (id == R.id.action_delete_all) {
            // Same path reduction as the drawer's delete-all item: the storage Uri's path becomes
            // the folder to delete.
            File file = new File(String.format("%s", Uri.parse(storage.getStoragePath().toString()).getPath()));
            showDeleteAllAlertDialog(new File(file.getAbsolutePath()));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirm dialog for wiping everything. On proceed it deletes all Recordings rows, clears both
     * lists, deletes the given folder through Storage.delete and reloads. The success toast is
     * shown before the folder delete, so it appears even if that step then throws.
     */
    public void showDeleteAllAlertDialog(final File file) {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(HomeActivity.this);
            builder.setTitle(getResources().getString(R.string.delete_all_title));
            builder.setMessage(getResources().getString(R.string.delete_all_hint));
            builder.setPositiveButton(getResources().getString(R.string.proceed_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    try {
                        LitePal.deleteAll(Recordings.class);
                        Toast.makeText(HomeActivity.this.getApplicationContext(), HomeActivity.this.getResources().getString(R.string.delete_all_success), Toast.LENGTH_SHORT).show();
                        if (arrRecordingsTableList != null) {
                            arrRecordingsTableList.clear();
                        }
                        // Clearing here matters because the loader leaves arrRecordingsCurrentList
                        // untouched when the table comes back empty. Without it, deleting the last
                        // recordings would leave the old rows on screen. The list shown is told of
                        // the change at once.
                        if (arrRecordingsCurrentList != null) {
                            arrRecordingsCurrentList.clear();
                            if (recordingsListAdapter != null) {
                                recordingsListAdapter.notifyDataSetChanged();
                            }
                        }
                        // Files are deleted after the rows. The reload then finds an empty table,
                        // keeps the list that was just cleared, and so shows the hint.
                        Storage.delete(file);
                        new allRecordingsDataLoader().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the home screen as the root of a new task: CLEAR_TASK together with NEW_TASK removes
     * every activity already in that task. NEW_TASK also lets this be called from a context that
     * is not an activity.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void createNotificationChannels() {
        // Notification channels exist only from API 26, so below that this does nothing. Creating
        // a channel that already exists does not reset the user's settings for it, so this can run
        // on every onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("com.belrevia.audiorecorder.notification_id", "com.belrevia.audiorecorder.notifications", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null)
                manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Sets the free-space text for the storage location: the free bytes and an estimate that
     * Storage.average derives from them, both formatted by MainApplication.formatFree. It then
     * refreshes the gauge, and failures are only printed.
     */
    void updateHeader() {
        try {
            Uri storagePath = storage.getStoragePath();
            long free = storage.getFree(storagePath);
            long average = Storage.average(this, free);
            tvSpace.setText(MainApplication.formatFree(this, free, average));
            setProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows used versus total external storage; falls back to half-full on any failure.
    private void setProgressBar() {
        try {
            Uri storagePath = storage.getStoragePath();
            long free = storage.getFree(storagePath);
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long nTotalBlocks = statFs.getBlockCount();
            long nBlockSize = statFs.getBlockSize();
            // Total is block count times block size, and used is total minus the free space of the
            // recording location. For example, 64 GB total and 16 GB free gives 48 GB used.
            long nTotalSize = nTotalBlocks * nBlockSize;
            long nUsedSpace = nTotalSize - free;
            String strUsedVsTotalSpace = AppUtils.formatSize(this, nUsedSpace) + " / " + AppUtils.formatSize(this, nTotalSize);
            tvSpaceRatio.setText(strUsedVsTotalSpace);

            // Used space as a percentage: 48 / 64 × 100 = 75.0. The int cast truncates, so 74.9
            // shows as 74.
            double progressValue = ((double) nUsedSpace / (double) nTotalSize) * 100;

            pbSize.setMax(100);
            pbSize.setProgress((int) progressValue);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                pbSize.setMax(100);
                pbSize.setProgress(50);
            } catch (Exception ez) {
                ez.printStackTrace();
            }
        }
    }

    private void changeStatusBarColors() {
        // Runs only on API 21 and up, where a window's status bar colour can be set. API 23 and up
        // use the status_bar_color_m colour, and 21–22 use black.
        if (Build.VERSION.SDK_INT >= 21) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(HomeActivity.this, R.color.status_bar_color_m));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(HomeActivity.this, R.color.black));
            }
        }
    }

    private void shareAudio(String strAudioToShare) {
        try {
            File file = new File(strAudioToShare);
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".com.belrevia.audiorecorder.provider", file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_clip_text)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a file's path and rate/channel text with the icon DRAWABLE_FORMAT[iconIndex]; the
     * index has to be 0–4. Play opens the player using the strRate field, which was set when the
     * row's options button was tapped.
     */
    private void showAudioInfoDialog(final String strTitle, String strMessage, String strPlay, String strBack, final String audioPath, int iconIndex, final String strChannel) {
        new MaterialAlertDialogBuilder(this, R.style.TitleIconStyleCenter)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setIcon(getResources().getDrawable(DRAWABLE_FORMAT[iconIndex]))
                .setCancelable(true)
                .setPositiveButton(strPlay,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                openAudio(audioPath, strTitle, strRate, strChannel);
                            }
                        }
                )
                .setNegativeButton(strBack,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }

    /**
     * Deletes one recording. It removes the row with this id, clears both shown lists right away,
     * deletes the file and then reloads. On failure it prints the error and dismisses the dialog.
     */
    public void showDeleteAlertDialog(final int id, final File file) {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(HomeActivity.this);
            builder.setTitle(getResources().getString(R.string.delete_audio_text));
            builder.setMessage(getResources().getString(R.string.delete_hint_text));
            builder.setPositiveButton(getResources().getString(R.string.proceed_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    try {
                        LitePal.deleteAll(Recordings.class, "id = ?", String.valueOf(id));
                        Toast.makeText(HomeActivity.this.getApplicationContext(), HomeActivity.this.getResources().getString(R.string.audio_deleted_text), Toast.LENGTH_SHORT).show();
                        if (arrRecordingsTableList != null) {
                            arrRecordingsTableList.clear();
                        }
                        if (arrRecordingsCurrentList != null) {
                            arrRecordingsCurrentList.clear();
                            if (recordingsListAdapter != null) {
                                recordingsListAdapter.notifyDataSetChanged();
                            }
                        }
                        // The reload would drop this row anyway once the file is gone, because the
                        // loader deletes rows whose file no longer exists.
                        Storage.delete(file);
                        new allRecordingsDataLoader().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAudio(String audioPath, String strTitle, String strRate, String strChannel) {
        try {
            Intent intent = new Intent(HomeActivity.this, MediaPlayActivity.class);
            // The four values are string extras keyed voice_path, voice_name, voice_rate and
            // voice_channel; the receiving side has to read the same keys.
            intent.putExtra("voice_path", audioPath);
            intent.putExtra("voice_name", strTitle);
            intent.putExtra("voice_rate", strRate);
            intent.putExtra("voice_channel", strChannel);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here oldPath is the bare file name from the row, not a full path. The file is renamed under
     * the storage location, then the row's name, path and lastUpdate are written with update(id).
     * The fresh lastUpdate moves the row to the top, since loads sort by it in descending order.
     */
    public void showRenameDialog(final int id, final String oldPath) {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(HomeActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_rename, null);
            builder.setView(view);
            final EditText rename = view.findViewById(R.id.et_rename);
            // The edit box starts with the name minus its extension, so the user edits only the
            // base name.
            rename.setText(Storage.getNameNoExt(oldPath));
            builder.setTitle(getResources().getString(R.string.rename_recording));
            builder.setPositiveButton(getResources().getString(R.string.proceed_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The new name keeps the old extension: renaming clip.wav to memo gives
                    // memo.wav.
                    String newPath = String.format("%s.%s", rename.getText().toString(), Storage.getExt(oldPath));
                    storage.rename(Uri.parse(storage.getStoragePath() + "/" + oldPath), newPath);
                    String audioPath = String.format("%s", Uri.parse(storage.getStoragePath() + "/" + newPath).getPath());
                    Recordings recordings = new Recordings();
                    recordings.setId(id);
                    recordings.setFileName(newPath);
                    recordings.setAudioPath(audioPath);
                    recordings.setLastUpdate(System.currentTimeMillis());
                    recordings.update(id);
                    new allRecordingsDataLoader().execute();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialogExport = builder.create();
            alertDialogExport.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the actions for one recording and hands each to its own dialog or screen, dismissing
     * itself afterwards. The arguments come from the tapped row, with the rate already adjusted.
     */
    public void showMoreOptionDialog(final int id, final String strFileName,
                                     final String audioPath, final String strChannel, final String strRate) {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(HomeActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_edit_recordings, null);
            builder.setView(view);
            final RelativeLayout rlRename = view.findViewById(R.id.rl_rename);
            final RelativeLayout rlInfo = view.findViewById(R.id.rl_info);
            final RelativeLayout rlDelete = view.findViewById(R.id.rl_delete);
            final RelativeLayout rlEditTag = view.findViewById(R.id.rl_edit_tag);
            final RelativeLayout rlFavorite = view.findViewById(R.id.rl_favorite);

            builder.setTitle(strFileName);
            builder.setPositiveButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            final AlertDialog alertDialog = builder.create();
            // Tag editing is offered only from API 26, so below that its row is hidden.
            if (Build.VERSION.SDK_INT < 26) {
                rlEditTag.setVisibility(View.GONE);
            }

            rlRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRenameDialog(id, strFileName);
                    alertDialog.dismiss();
                }
            });

            rlFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A favourite is keyed by the audio path in the data column. If one
                        // already exists, the user is told and this dialog stays open; otherwise a
                        // new entry is saved and the dialog closes.
                        List<FavouritePlayList> favouritePlayListArrayList = LitePal.where("data = ?", audioPath).find(FavouritePlayList.class);
                        if (favouritePlayListArrayList != null && favouritePlayListArrayList.size() > 0) {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.favourite_already_added), Toast.LENGTH_LONG).show();
                        } else {
                            FavouritePlayList favouritePlayList = new FavouritePlayList();
                            favouritePlayList.setData(audioPath);
                            favouritePlayList.save();
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.favourite_play_list_added), Toast.LENGTH_LONG).show();
                            alertDialog.dismiss();
                        }
                    } catch (Exception e) {
                        alertDialog.dismiss();
                    }
                }
            });

            rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteAlertDialog(id, new File(audioPath));
                    alertDialog.dismiss();
                }
            });

            rlEditTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, AudioTagManagerActivity.class);
                    intent.putExtra("selected_audio_file_path", audioPath);
                    intent.putExtra("selected_audio_file_name", strFileName);
                    // The album id is passed as a fixed 1L for recordings opened from this list.
                    intent.putExtra("selected_audio_album_id", 1L);
                    // Started for a result so that onActivityResult can reload the list after a
                    // successful edit.
                    startActivityForResult(intent, REQUEST_CODE_EDIT_TAG);
                    alertDialog.dismiss();
                }
            });

            rlInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String strFileTitle = strFileName;
                    String strFileLocation = getResources().getString(R.string.file_path) + " : " + audioPath;
                    // Info text is the path line, a blank line, then the rate and the channel.
                    String strInfo = strFileLocation + "\n\n" + strRate + " " + strChannel;
                    // The extension picks the DRAWABLE_FORMAT index: wav 1, ogg 0, mp3 4, flac 2,
                    // m4a 3, and anything else 1.
                    switch (Storage.getExt(strFileName)) {
                        case "wav":
                            showAudioInfoDialog(strFileTitle, strInfo,
                                    getResources().getString(R.string.play_text), getResources().getString(R.string.back_text), audioPath, 1, strChannel);
                            break;
                        case "ogg":
                            showAudioInfoDialog(strFileTitle, strInfo,
                                    getResources().getString(R.string.play_text), getResources().getString(R.string.back_text), audioPath, 0, strChannel);
                            break;
                        case "mp3":
                            showAudioInfoDialog(strFileTitle, strInfo,
                                    getResources().getString(R.string.play_text), getResources().getString(R.string.back_text), audioPath, 4, strChannel);
                            break;
                        case "flac":
                            showAudioInfoDialog(strFileTitle, strInfo,
                                    getResources().getString(R.string.play_text), getResources().getString(R.string.back_text), audioPath, 2, strChannel);
                            break;
                        case "m4a":
                            showAudioInfoDialog(strFileTitle, strInfo,
                                    getResources().getString(R.string.play_text), getResources().getString(R.string.back_text), audioPath, 3, strChannel);
                            break;
                        default:
                            showAudioInfoDialog(strFileTitle, strInfo,
                                    getResources().getString(R.string.play_text), getResources().getString(R.string.back_text), audioPath, 1, strChannel);
                            break;
                    }
                    alertDialog.dismiss();
                }
            });
            alertDialog.dismiss();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rating prompt shown on back. Proceed, when online, saves rate_never and opens the store page
     * through a market Uri; when offline it shows the no-internet dialog and the app stays open.
     * Cancel ends the app. The checkbox writes rate_never on each toggle, so ticking it and then
     * cancelling still stops later prompts.
     */
    public void displayRatingDialog() {
        try {
            // Replaces the shared connectivity helper with one built on the application context.
            dataConnectivityDialog = new DataConnectivityDialog(getApplicationContext());

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setPositiveButton(getResources().getString(R.string.proceed_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dataConnectivityDialog.isConnectingToInternet()) {
                        SharedPreferences.Editor editor = audioRatingPrefs.edit();
                        editor.putBoolean("rate_never", true);
                        editor.apply();
                        try {
                            // If no app handles the market Uri, startActivity throws and the
                            // dialog only closes; rate_never has already been saved by then.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format("%s%s", "market://details?id=", "com.belrevia.audiorecorder"))));
                            dialog.dismiss();
                        } catch (Exception e) {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                        dataConnectivityDialog.displayNoInternetDialog();
                    }

                }
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                    System.exit(0);
                }
            });
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflater.inflate(R.layout.dialog_rating, null);
            builder.setView(dialogView);
            builder.create();
            checkBox = dialogView.findViewById(R.id.cb_rating_never_show);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (isChecked) {
                        SharedPreferences.Editor editor = audioRatingPrefs.edit();
                        editor.putBoolean("rate_never", true);
                        editor.apply();

                    } else {
                        SharedPreferences.Editor editor = audioRatingPrefs.edit();
                        editor.putBoolean("rate_never", false);
                        editor.apply();
                    }
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            // If building the dialog fails, the activity finishes without calling System.exit.
            finish();
        }
    }

    /**
     * Rebuilds the visible list off the main thread. Each table row whose audio file still exists
     * is copied field by field into a new list, which replaces arrRecordingsCurrentList on the main
     * thread in onPostExecute. A row whose file is gone is deleted
     * from the database by audioPath, so the table and the disk stay in step. A field added to
     * Recordings must also be copied in this loop, or it will be missing from the list.
     */
    private class allRecordingsDataLoader extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the table was empty or the fetch threw before the loop. onPostExecute
         * then keeps the previous list.
         */
        List<Recordings> loadedRecordingsList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on the main thread before each run, so an earlier failure does not keep hiding
            // the list. A new loader is created for each reload because an AsyncTask instance can
            // run only once.
            isRecordingsLoadingSuccess = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                fetchDatabaseRecords();
                if (arrRecordingsTableList != null && arrRecordingsTableList.size() > 0) {
                    loadedRecordingsList = new ArrayList<>();
                    for (int i = 0; i < arrRecordingsTableList.size(); i++) {
                        File file = new File(arrRecordingsTableList.get(i).getAudioPath());
                        if (file.exists()) {
                            Recordings recordings = new Recordings();
                            recordings.setId(arrRecordingsTableList.get(i).getId());
                            recordings.setAudioPath(arrRecordingsTableList.get(i).getAudioPath());
                            recordings.setFileName(arrRecordingsTableList.get(i).getFileName());
                            recordings.setEntryDate(arrRecordingsTableList.get(i).getEntryDate());
                            recordings.setNote(arrRecordingsTableList.get(i).getNote());
                            recordings.setTag(arrRecordingsTableList.get(i).getTag());
                            recordings.setDate(arrRecordingsTableList.get(i).getDate());
                            recordings.setYear(arrRecordingsTableList.get(i).getYear());
                            recordings.setMonth(arrRecordingsTableList.get(i).getMonth());
                            recordings.setHour(arrRecordingsTableList.get(i).getHour());
                            recordings.setMinute(arrRecordingsTableList.get(i).getMinute());
                            recordings.setDurationSec(arrRecordingsTableList.get(i).getDurationSec());
                            recordings.setDurationMillis(arrRecordingsTableList.get(i).getDurationMillis());
                            recordings.setStrChannel(arrRecordingsTableList.get(i).getStrChannel());
                            recordings.setStrRate(arrRecordingsTableList.get(i).getStrRate());
                            recordings.setLastUpdate(arrRecordingsTableList.get(i).getLastUpdate());
                            recordings.setDbVersion(arrRecordingsTableList.get(i).getDbVersion());
                            loadedRecordingsList.add(recordings);
                        } else {
                            LitePal.deleteAll(Recordings.class, "audioPath = ?", arrRecordingsTableList.get(i).getAudioPath());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partly built list may already exist at this point. onPostExecute still swaps
                // it in, but the false flag makes it show the hint instead of the list.
                isRecordingsLoadingSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            super.onPostExecute(dummy);
            try {
                // Example: with three rows and one file missing, the list gets two rows and the
                // list view shows; with all three files missing, the list is empty and the hint
                // shows.
                if (loadedRecordingsList != null) {
                    arrRecordingsCurrentList = loadedRecordingsList;
                }
                if (isRecordingsLoadingSuccess && arrRecordingsCurrentList != null && arrRecordingsCurrentList.size() > 0) {
                    setRecyclerViewParams();
                } else {
                    recRecordings.setVisibility(View.GONE);
                    rlRecordingHint.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initBillingClientParams() {
        try {
            // The activity is the purchases listener, so the result of launchBillingFlow comes
            // back to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(HomeActivity.this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(billingClientStateListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            // Only a successful setup moves on to the product query. Any other response code stops
            // the chain here and leaves primarySkuDetail null.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i("HomeActivity", "Billing Client Initialized Successfully.. Querying Inventory..");
                queryInventory();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            try {
                // Reconnects once per process through the static flag. The flag is also set if the
                // retry throws, so no further attempt is made.
                if (!isBillingConnectionReTried) {
                    isBillingConnectionReTried = true;
                    if (billingClient != null) {
                        billingClient.startConnection(billingClientStateListener);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isBillingConnectionReTried = true;
            }
        }
    };

    /**
     * Asks for the details of the single in-app product id. Only an OK response that contains that
     * id sets primarySkuDetail and runs the owned-purchase check, so if the product is missing the
     * purchase prompt never appears either.
     */
    private void queryInventory() {
        try {
            List<String> skuList = new ArrayList<> ();
            skuList.add("audio_recorder_premium_version");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            Log.i("HomeActivity","Queried Inventory Successfully.. Checking the Available Inventory..");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if ("audio_recorder_premium_version".equals(skuDetails.getSku())) {
                                        primarySkuDetail = skuDetails;
                                        queryPurchasesAndPromptPremiumDialog();
                                        Log.i("HomeActivity","Identified Primary Inventory.. Inventory Initialization Complete..");
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks owned in-app purchases synchronously. An owned premium purchase grants premium: the
     * memory flag, the stored key, the one-time success dialog and the header update. Then, unless
     * premium is set in memory or in the stored key, or the user has opted out, the purchase
     * prompt is shown at most once per process.
     */
    private void queryPurchasesAndPromptPremiumDialog() {
        try {
            if (billingClient != null) {
                Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                int responseCode = queryPurchases.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i("HomeActivity","Query Purchases Success.. ");
                    List<Purchase> purchaseList = queryPurchases.getPurchasesList();
                    for (Purchase purchase : purchaseList) {
                        if ("audio_recorder_premium_version".equals(purchase.getSku())) {
                            Log.i("HomeActivity","Query Purchase verification success.. Congratulations!!!... You are now a verified Premium User...");
                            isCurrentlyPremiumUser = true;
                            updatePremiumKey(true);
                            showPurchaseSuccessDialog();
                            updateNavHeaderOnPurchase();
                        }
                    }
                }
                Log.i("HomeActivity","Prompting Users about Available Purchases");
                if (!isCurrentlyPremiumUser && !adPrefs.getBoolean("is_audio_recorder_elite", false) && !inAppPrefs.getBoolean("do_not_show_purchase_dialog", false)) {
                    Log.i("HomeActivity","User not a premium user and not already purchased a premium content and not yet opted to show buy premium dialog box");
                    if (!isInAppPurchaseDialogPrompted) {
                        promptInAppPurchaseAvailable(true);
                        isInAppPurchaseDialogPrompted = true;
                    }
                } else {
                    Log.i("HomeActivity","User is already a premium user or the user has opted not to show purchase dialog");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the purchase flow for the premium product, and the result arrives in
     * onPurchasesUpdated. Before the product query has succeeded there is nothing to buy, so the
     * user gets a toast about the connection instead.
     */
    private void initiateInAppPurchase() {
        try {
            if (primarySkuDetail != null) {
                Log.i("HomeActivity","User has initiated a Purchase : " + primarySkuDetail.getSku() + " of Premium Content");
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(primarySkuDetail).build();
                billingClient.launchBillingFlow(HomeActivity.this, flowParams);
            } else {
                Toast.makeText(getApplicationContext(), "We cannot able to initiate your Purchase.. Kindly check your Internet Connection and try once again..", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        try {
            Log.i("HomeActivity","Got a Purchase Response.. Starting the purchase verification process..");
            // Each returned purchase must pass the signature check and be the premium product
            // before it is handled; any other purchase gets a toast and is skipped. Every non-OK
            // response, whether the user cancelled or not, shows the same cancelled toast.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()) && "audio_recorder_premium_version".equals(purchase.getSku())) {
                        Log.i("HomeActivity","Signature of the Purchase is verified.. Proceeding to handle Purchase");
                        handleNewPurchase(purchase);
                    } else {
                        Toast.makeText(getApplicationContext(), "We could not able to verify whether your Purchase is Authentic.. Kindly try again or contact our customer support email for more assistance", Toast.LENGTH_LONG).show();
                        Log.i("HomeActivity","Signature of the Purchase cannot be verified.. Ignoring this Purchase..");
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(getApplicationContext(), "You have cancelled the Purchase.. You can opt Purchase the Premium contents any time by clicking on Go Premium Button in Navigation Window", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "You have cancelled the Purchase.. You can opt Purchase the Premium contents any time by clicking on Go Premium Button in Navigation Window", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the key, the purchase JSON and its signature to Security.verifyPurchase; any
     * exception counts as a failed check.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            String base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (Exception e) {
            Log.e("HomeActivity", "Issue occurred while trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Only PURCHASED grants premium, acknowledging the purchase first if that has not been done;
     * the grant does not wait for the acknowledgement to finish. PENDING only informs the user,
     * and other states do nothing.
     */
    private void handleNewPurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Toast.makeText(getApplicationContext(), "Purchase Successful..", Toast.LENGTH_SHORT).show();
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase);
                }
                Log.i("HomeActivity","Congratulations!!!... You are now a verified Premium User...");
                isCurrentlyPremiumUser = true;
                updatePremiumKey(true);
                showPurchaseSuccessDialog();
                updateNavHeaderOnPurchase();
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(getApplicationContext(), "Your Purchase seems to be in Pending Status.. Kindly complete the Purchase process.. If you face any issues contact our customer support email", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.i("HomeActivity","Exception while trying to handle a new purchase");
            e.printStackTrace();
        }
    }

    /**
     * Sends the purchase token for acknowledgement. Only an OK reply is reported to the user;
     * other replies produce no message.
     */
    private void acknowledgePurchase(Purchase purchase) {
        try {
            Log.i("HomeActivity","Acknowledging the verified Purchase..");
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i("HomeActivity","Acknowledgement of Purchase Success.. ");
                        Toast.makeText(getApplicationContext(), "Your Purchase is Verified and Acknowledged.. Enjoy our Premium Contents.. ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the premium key that setNavHeaderViewDisplay and the purchase-prompt check read.
     * apply saves it in the background.
     */
    private void updatePremiumKey(boolean isPremium) {
        try {
            if (adPrefs != null) {
                SharedPreferences.Editor editor = adPrefs.edit();
                editor.putBoolean("is_audio_recorder_elite", isPremium);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Purchase prompt: buy starts the flow and later dismisses. When showDoNotShowOption is false
     * the opt-out checkbox is hidden. Each toggle writes do_not_show_purchase_dialog, which
     * queryPurchasesAndPromptPremiumDialog checks before prompting again.
     */
    public void promptInAppPurchaseAvailable(boolean showDoNotShowOption) {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(HomeActivity.this);
            builder.setPositiveButton(getResources().getString(R.string.purchase_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initiateInAppPurchase();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.may_be_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            View view = getLayoutInflater().inflate(R.layout.dialog_pro_version_prompt, null);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            CheckBox clickedCheckBox = view.findViewById(R.id.cb_iab_never_show);
            if (!showDoNotShowOption) {
                clickedCheckBox.setVisibility(View.GONE);
            }
            clickedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (isChecked) {
                        SharedPreferences.Editor editor = inAppPrefs.edit();
                        editor.putBoolean("do_not_show_purchase_dialog", true);
                        editor.apply();
                    } else {
                        SharedPreferences.Editor editor = inAppPrefs.edit();
                        editor.putBoolean("do_not_show_purchase_dialog", false);
                        editor.apply();
                    }
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Swaps the buy button for the premium badge in the drawer header; initNavDrawerParams must
     * have found both views first.
     */
    public void updateNavHeaderOnPurchase() {
        mbtPurchasePremium.setVisibility(View.GONE);
        rlPremiumVersionNavHeader.setVisibility(View.VISIBLE);
    }

    private void showPurchaseSuccessDialog() {
        try {
            // Shown once per install, because the flag is written right after the dialog is shown.
            // Later grants, including the owned-purchase check on each start, therefore skip it.
            if (!inAppPrefs.getBoolean("is_success_dialog_showed", false)) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(HomeActivity.this);
                builder.setPositiveButton(getResources().getString(R.string.common_go_back_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_purchase_success, null);
                builder.setView(view);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                SharedPreferences.Editor editor = inAppPrefs.edit();
                editor.putBoolean("is_success_dialog_showed", true);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
