/*
 * Lists the audio recordings saved for one day and offers play, share, rename, delete, favourite,
 * tag-edit and info actions on each one. The day comes from a horizontal date strip or a Material
 * date picker. The starting day is the "entry_date" intent extra, with
 * CommonCalendarUtilities.getTodayDateInMilliSeconds as the fallback. When a day is tapped on the
 * strip, fetchDatabaseRecords queries LitePal for rows whose entryDate equals that day's
 * millisecond value, and setRecyclerViewParams either rebinds the list or shows the empty label.
 * The inner adapter reads the activity's recordingsList field directly, and rename, delete and a
 * successful tag edit each end by fetching and rebinding again.
 */
package com.belrevia.audiorecorder.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.activities.MediaPlayActivity;
import com.belrevia.audiorecorder.ads.AdUtils;
import com.belrevia.audiorecorder.audioTag.AudioTagManagerActivity;
import com.belrevia.audiorecorder.audioUtils.app.MainApplication;
import com.belrevia.audiorecorder.audioUtils.app.Storage;
import com.belrevia.audiorecorder.database.FavouritePlayList;
import com.belrevia.audiorecorder.database.Recordings;
import com.belrevia.audiorecorder.horizontalcalendar.HorizontalCalendar;
import com.belrevia.audiorecorder.horizontalcalendar.utils.HorizontalCalendarListener;
import com.belrevia.audiorecorder.utils.CommonCalendarUtilities;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

/**
 * Shared mutable state lives in these fields. entryDate is the query key, recordingsList is the
 * data every row reads by position, and strRate carries a sample rate from a row click to the info
 * dialog's play button.
 */
public class CalendarSearchActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult when the tag editor opens; onActivityResult
     * refreshes the list only for this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_EDIT_TAG = 509;
    RecyclerView recRecord;
    LinearLayout llLabel;
    /**
     * Rows for the selected day, newest lastUpdate first. Each fetchDatabaseRecords call replaces
     * it, and the adapter and row click handlers read it by position, so it must be non-null
     * whenever the adapter is attached.
     */
    List<Recordings> recordingsList;
    CalendarSearchAdapter calendarSearchAdapter;
    Toolbar toolbar;
    Storage storage;
    /**
     * Millisecond value identifying the selected day; fetchDatabaseRecords compares it exactly
     * with the stored entryDate column, so only rows saved with this same value are listed.
     */
    long entryDate;
    Calendar calendar, startDate, endDate;
    HorizontalCalendar horizontalCalendar;
    SharedPreferences adPrefs;
    /**
     * Sample rate text of the row last acted on, with "44" rewritten to "44.1". The row handlers
     * write it and showAudioInfoDialog's play button reads it later.
     */
    String strRate;
    int iMinYear = 2018;
    int iMinMonth = 0;
    int iMinDate = 1;
    /**
     * Read once when the activity is constructed, so the strip ends in the year that was current
     * at that moment.
     */
    int iMaxYear = Calendar.getInstance().get(Calendar.YEAR);
    int iMaxMonth = 11;
    int iMaxDate = 31;
    /**
     * Icons indexed by the format numbers used in onBindViewHolder and in the info dialog: 0 ogg,
     * 1 wav, 2 flac, 3 m4a, 4 mp3. The order must stay in step with both switches.
     */
    int[] DRAWABLE_FORMAT = new int[]{R.drawable.ic_format_ogg,
            R.drawable.ic_format_wav,
            R.drawable.ic_format_flac,
            R.drawable.ic_format_m4a,
            R.drawable.ic_format_mp3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout inflates with
        // AppThemeColorActivity.
        setTheme(R.style.AppThemeColorActivity);
        setContentView(R.layout.form_calendar_search);
        findAllViewByIds();
        changeStatusBarColors();
        initParams();
        setToolBarProperties();
        initCalendarParams();
        fetchDatabaseRecords();
        setRecyclerViewParams();
        loadBannerAds();
    }

    private void loadBannerAds() {
        // The ad load runs only when the flag is false or absent; when it is true the banner
        // container is left untouched.
        boolean isPremiumUser = adPrefs.getBoolean("is_audio_recorder_elite", false);
        if (!isPremiumUser) {
            LinearLayout llBannerContainer = findViewById(R.id.ll_banner_ad);
            AdUtils.loadGoogleAdaptiveBannerAds(getApplicationContext(), llBannerContainer, getAdSize());
        }
    }

    private void initParams() {
        try {
            // Opened in private mode; loadBannerAds reads the premium flag from this file, and
            // storage is later used by the rename dialog for its folder path.
            adPrefs = getSharedPreferences("dfAudioRecorderAdPrefsFile", MODE_PRIVATE);
            storage = new Storage(CalendarSearchActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeStatusBarColors() {
        // Below Lollipop nothing changes; API 23 and up use status_bar_color_m, while API 21 and
        // 22 use black.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(ContextCompat.getColor(CalendarSearchActivity.this, R.color.status_bar_color_m));
            }else {
                getWindow().setStatusBarColor(ContextCompat.getColor(CalendarSearchActivity.this, R.color.black));
            }
        }
    }

    private void initCalendarParams() {
        try {
            calendar = new GregorianCalendar();
            // Falls back to CommonCalendarUtilities.getTodayDateInMilliSeconds when the launching
            // intent has no entry_date extra.
            entryDate = getIntent().getLongExtra("entry_date", CommonCalendarUtilities.getTodayDateInMilliSeconds());
            calendar.setTimeInMillis(entryDate);
            // Calendar months are zero-based, so the strip runs from 1 January 2018 (month 0) to
            // 31 December (month 11) of the current year.
            endDate = new GregorianCalendar(iMaxYear, iMaxMonth, iMaxDate);
            startDate = new GregorianCalendar(iMinYear, iMinMonth, iMinDate);
            // The strip binds to the view with id horizontal_calendar_view and starts with the
            // entry date selected.
            horizontalCalendar = new HorizontalCalendar.Builder(CalendarSearchActivity.this, R.id.horizontal_calendar_view)
                    .range(startDate, endDate)
                    .defaultSelectedDate(calendar)
                    .build();

            // Tapping a day rebuilds entryDate from its year, month and day and keeps the field
            // calendar in step. It then refetches the rows and rebinds the list for that day.
            horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
                @Override
                public void onDateSelected(Calendar date, int position) {
                    entryDate = CommonCalendarUtilities.getTimeInMilliSecondsForSelectedDate(date.get(Calendar.YEAR),
                            date.get(Calendar.MONTH), date.get(Calendar.DATE));
                    calendar.setTimeInMillis(entryDate);
                    fetchDatabaseRecords();
                    setRecyclerViewParams();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a Material date picker from the toolbar's calendar action. Confirming moves the strip
     * to the picked day and sets entryDate.
     */
    private void setDatePickerDialog() {
        try{
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            builder.setTitleText(getResources().getString(R.string.select_date_text));
            MaterialDatePicker<Long> picker = builder.build();
            picker.show(getSupportFragmentManager(), picker.toString());
            picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
                @Override
                public void onPositiveButtonClick(Long selection) {
                    // This local calendar shadows the field, so the field calendar is not changed
                    // here. Only the strip selection and entryDate are updated. The selection is
                    // UTC midnight of the picked day, so it is read in UTC.
                    Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                    calendar.setTimeInMillis(selection);
                    // For a device at UTC-5, the UTC midnight of 5 March is 19:00 on 4 March
                    // locally, so reading the selection in local time would select the previous
                    // day.
                    horizontalCalendar.selectDate(calendar, true);
                    entryDate = CommonCalendarUtilities.getTimeInMilliSecondsForSelectedDate(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                }
            });

            // Cancelling needs no action here, because the picker closes itself on its negative
            // button.
            picker.addOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calendar_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity, and the calendar action opens the picker. Every
        // item, home included, then goes on to super.onOptionsItemSelected, whose return value is
        // passed back.
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish();
        }

        if (id == R.id.action_calendar) {
            setDatePickerDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchDatabaseRecords() {
        try {
            // The old list object is emptied before the field points to a new one.
            if(recordingsList != null){
                recordingsList.clear();
            }
            // The count check skips the query when the table has no rows. entryDate is bound as a
            // string parameter, so 1700000000000 is sent as "1700000000000". Any exception leaves
            // an empty list rather than null.
            if (LitePal.count(Recordings.class) > 0) {
                recordingsList = LitePal.where("entryDate = ?", entryDate+"")
                        .order("lastUpdate DESC")
                        .find(Recordings.class);
            }else {
                recordingsList = new ArrayList<>();
            }
        }catch (Exception e){
            recordingsList = new ArrayList<>();
        }
    }

    /*
     * Initialize recyclerview and related params
     */
    private void setRecyclerViewParams() {
        try {
            // A null or empty list shows llLabel and hides the list, and the existing adapter is
            // left as it is. A non-empty list gets a fresh adapter and layout manager on every
            // refresh.
            if(recordingsList != null && recordingsList.size() > 0) {
                llLabel.setVisibility(View.GONE);
                recRecord.setVisibility(View.VISIBLE);
                calendarSearchAdapter = new CalendarSearchAdapter();
                recRecord.setAdapter(calendarSearchAdapter);
                recRecord.setLayoutManager(new LinearLayoutManager(CalendarSearchActivity.this));
            }else {
                llLabel.setVisibility(View.VISIBLE);
                recRecord.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
     * all the necessary initializations
     */
    private void findAllViewByIds() {
        // Must run right after setContentView, because every later step reads these fields.
        toolbar = findViewById(R.id.toolbar);
        recRecord = findViewById(R.id.rec_record_list);
        llLabel = findViewById(R.id.ll_record_label);
    }

    /*
     * All toolbar related params are initialized
     */
    private void setToolBarProperties() {
        try {
            /*Toolbar*/
            setSupportActionBar(toolbar);
            // The empty title keeps the activity label off the toolbar, leaving the back arrow and
            // the menu.
            this.setTitle("");
            // getSupportActionBar returns the toolbar only after setSupportActionBar. The
            // home-as-up arrow is what sends android.R.id.home to onOptionsItemSelected.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds rows of recordingsList into row_recordings views. It keeps no copy of the data, so
     * getItemCount and onBindViewHolder read the activity field at the moment they are called.
     */
    public class CalendarSearchAdapter extends RecyclerView.Adapter<CalendarSearchAdapter.ResultViewHolder>{

        private LayoutInflater inflater;

        CalendarSearchAdapter(){
            inflater = LayoutInflater.from(CalendarSearchActivity.this);
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_recordings, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            try{
                final Recordings recordings = recordingsList.get(position);
                holder.tvFileName.setText(recordings.getFileName());
                // Rows marked dbVersion "2.0", in any letter case, store the duration in
                // milliseconds. Other rows store seconds, so 75 seconds becomes 75000 ms before
                // formatting.
                if (recordings.getDbVersion() != null && recordings.getDbVersion().equalsIgnoreCase("2.0")) {
                    holder.tvDuration.setText(getResources().getString(R.string.duration_text) + " : "
                            + MainApplication.formatDuration(LitePalApplication.getContext(), recordings.getDurationMillis()));
                }else {
                    long milliSeconds = recordings.getDurationSec() * 1000;
                    holder.tvDuration.setText(getResources().getString(R.string.duration_text) + " : " + MainApplication.formatDuration(LitePalApplication.getContext(), milliSeconds));
                }

                // The date line joins the displayed entry date with a time of day built from the
                // stored hour and minute.
                holder.tvDate.setText(CommonCalendarUtilities.displayDateForTimeInMilliSeconds(recordings.getEntryDate()) +
                        " " + CommonCalendarUtilities.getTimeOfDayForMilliSeconds(recordings.getHour(), recordings.getMinute()));

                String audioPath = recordings.getAudioPath();
                // The last four characters decide the format. "song.mp3" gives ".mp3", while
                // "song.flac" gives "flac", which is why that case has no dot. Any other ending
                // maps to -1 and shows the wav icon.
                String extension = audioPath.substring(audioPath.length() - 4);
                int fileEndingIndex;
                switch (extension){
                    case ".ogg":
                        fileEndingIndex = 0;
                        break;
                    case ".wav":
                        fileEndingIndex = 1;
                        break;
                    case "flac":
                        fileEndingIndex = 2;
                        break;
                    case ".m4a":
                        fileEndingIndex = 3;
                        break;
                    case ".mp3":
                        fileEndingIndex = 4;
                        break;
                    default:
                        fileEndingIndex = -1;
                }

                switch (fileEndingIndex) {
                    case 0:
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_ogg);
                        break;
                    case 1:
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_wav);
                        break;
                    case 2:
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_flac);
                        break;
                    case 3:
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_m4a);
                        break;
                    case 4:
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_mp3);
                        break;
                    default:
                        holder.ivRecordFormat.setImageResource(R.drawable.ic_format_wav);
                        break;
                }
            }catch (Exception e){
                // Any bind failure is logged and closes the activity, including a path shorter
                // than four characters, which makes substring throw.
                e.printStackTrace();
                finish();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the current recordingsList field.
            return recordingsList.size();
        }

        /**
         * Holds one row's views. The click handlers are set once here and look up their row with
         * getAdapterPosition at click time, so a recycled holder acts on the row it currently
         * shows.
         */
        class ResultViewHolder extends RecyclerView.ViewHolder {

            TextView tvFileName, tvDate, tvDuration;
            ImageView ivRecordFormat;
            MaterialButton btMoreOption;
            ImageView ivShare;
            MaterialButton btPlay;

            public ResultViewHolder(View view) {
                super(view);
                tvFileName = view.findViewById(R.id.tv_file_name);
                tvDate = view.findViewById(R.id.tv_date);
                tvDuration = view.findViewById(R.id.tv_duration);
                ivRecordFormat = view.findViewById(R.id.iv_recorder);
                btMoreOption = view.findViewById(R.id.bt_more_options);
                ivShare = view.findViewById(R.id.iv_share_audio);
                btPlay = view.findViewById(R.id.bt_play_audio);

                /*show more options dialog*/
                btMoreOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Sample rates stored as "44" are shown as "44.1", and other rates
                            // pass through unchanged. The result goes into strRate because the
                            // info dialog's play button reads it later.
                            if (recordingsList.get(getAdapterPosition()).getStrRate().equals("44")){
                                strRate = "44.1";
                            }else {
                                strRate = recordingsList.get(getAdapterPosition()).getStrRate();
                            }
                            showMoreOptionDialog(recordingsList.get(getAdapterPosition()).getId(),
                                    recordingsList.get(getAdapterPosition()).getFileName(),
                                    recordingsList.get(getAdapterPosition()).getAudioPath(),
                                    recordingsList.get(getAdapterPosition()).getStrChannel(),
                                    strRate);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                ivShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            shareAudio(recordingsList.get(getAdapterPosition()).getAudioPath());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // Applies the same rate rewrite as the options button, then opens the player with
                // the row's path, name, rate and channel.
                btPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (recordingsList.get(getAdapterPosition()).getStrRate().equals("44")){
                            strRate = "44.1";
                        }else {
                            strRate = recordingsList.get(getAdapterPosition()).getStrRate();
                        }

                        openAudio(recordingsList.get(getAdapterPosition()).getAudioPath(),
                                recordingsList.get(getAdapterPosition()).getFileName(),
                                strRate,
                                recordingsList.get(getAdapterPosition()).getStrChannel());
                    }
                });
            }
        }
    }

    private void shareAudio(String audioFilePath) {
        try {
            File audioFile = new File(audioFilePath);
            // FileProvider only resolves this authority if it matches the provider declared for
            // the app: package name plus ".com.belrevia.audiorecorder.provider".
            Uri shareContentUri = FileProvider.getUriForFile(CalendarSearchActivity.this,
                    getApplicationContext().getPackageName() + ".com.belrevia.audiorecorder.provider",
                    audioFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareContentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_clip_text)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the file name, the info text and the format icon; fileEndingIndex must be 0 to 4 to
     * index DRAWABLE_FORMAT. The play button passes the activity's strRate field rather than a
     * parameter, so it uses the rate set by the row click that opened this dialog.
     */
    private void showAudioInfoDialog(String audioFileName, String strInfo, String btPositiveText, String btNegativeText, final String voicePath, int fileEndingIndex, String strChannel){
        new MaterialAlertDialogBuilder(CalendarSearchActivity.this, R.style.TitleIconStyleCenter)
                .setTitle(audioFileName)
                .setMessage(strInfo)
                .setIcon(getResources().getDrawable(DRAWABLE_FORMAT[fileEndingIndex]))
                .setCancelable(true)
                .setPositiveButton(btPositiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openAudio(voicePath, audioFileName, strRate, strChannel);
                    }
                })
                .setNegativeButton(btNegativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Asks for confirmation before deleting. Proceeding removes the database row, refreshes the
     * list and only then calls Storage.delete on the file, so the recording is already gone from
     * the screen when the file removal runs.
     */
    public void showDeleteAlertDialog(final int reference_id, final File audioFile) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(CalendarSearchActivity.this);
            builder.setTitle(getResources().getString(R.string.delete_audio_text));
            builder.setMessage(getResources().getString(R.string.delete_hint_text));
            builder.setPositiveButton(getResources().getString(R.string.proceed_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row is matched by its id, passed as a string parameter.
                            LitePal.deleteAll(Recordings.class, "id = ?", String.valueOf(reference_id));
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.audio_deleted_text), Toast.LENGTH_SHORT).show();
                            if (recordingsList != null){
                                recordingsList.clear();
                            }
                            fetchDatabaseRecords();
                            setRecyclerViewParams();
                            Storage.delete(audioFile);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.no_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts MediaPlayActivity with four string extras under the keys voice_path, voice_name,
     * voice_rate and voice_channel.
     */
    private void openAudio(String voicePath, String voiceName, String voiceSampleRate, String voiceChannel) {
        try {
            Intent intent = new Intent(CalendarSearchActivity.this, MediaPlayActivity.class);
            intent.putExtra("voice_path", voicePath);
            intent.putExtra("voice_name", voiceName);
            intent.putExtra("voice_rate", voiceSampleRate);
            intent.putExtra("voice_channel", voiceChannel);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Renames the file and its database row together, keeping the old extension. The edit box
     * starts with Storage.getNameNoExt of the current name. On proceed, the typed text and
     * Storage.getExt are joined with a dot, so typing "talk" for "clip.wav" gives "talk.wav" when
     * getExt returns "wav".
     */
    public void showRenameDialog(final int reference_id, final String strFileName){
        AlertDialog.Builder builder = new AlertDialog.Builder(CalendarSearchActivity.this);
        View dialogView = CalendarSearchActivity.this.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        builder.setView(dialogView);
        final EditText rename = dialogView.findViewById(R.id.et_rename);
        rename.setText(Storage.getNameNoExt(strFileName));
        builder.setTitle(getResources().getString(R.string.rename_recording));
        builder.setPositiveButton(getResources().getString(R.string.proceed_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strExt = Storage.getExt(strFileName);
                        final String fileNewName = String.format("%s.%s", rename.getText().toString(), strExt);
                        // Both the old and new paths are built by joining storage.getStoragePath
                        // and the file name. The file is therefore looked up directly in that
                        // folder, and the stored audioPath is rewritten to the new location in it.
                        Uri fileOld = Uri.parse(storage.getStoragePath() + "/" + strFileName);
                        storage.rename(fileOld, fileNewName);
                        final String audioPath = String.format("%s", Uri.parse(storage.getStoragePath() + "/" + fileNewName).getPath());
                        // A fresh Recordings object carries the new name, path and lastUpdate into
                        // update(reference_id). Setting lastUpdate to now makes the renamed row
                        // sort first under the lastUpdate DESC order.
                        Recordings recordings = new Recordings();
                        recordings.setId(reference_id);
                        recordings.setFileName(fileNewName);
                        recordings.setAudioPath(audioPath);
                        recordings.setLastUpdate(System.currentTimeMillis());
                        recordings.update(reference_id);

                        fetchDatabaseRecords();
                        setRecyclerViewParams();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the tag editor triggers a refetch; cancelled results and
        // other request codes leave the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_TAG:
                    fetchDatabaseRecords();
                    setRecyclerViewParams();
                    break;
            }

        }
    }

    /**
     * Builds the per-row action sheet from dialog_edit_recordings, with the Cancel text on its
     * positive button. Each row action starts its own step and then closes the sheet.
     */
    public void showMoreOptionDialog(final int reference_id, final String strFileName, final String audioPath, final String strChannel, final String audioRate){
        AlertDialog.Builder builder = new AlertDialog.Builder(CalendarSearchActivity.this);
        View dialogView = CalendarSearchActivity.this.getLayoutInflater().inflate(R.layout.dialog_edit_recordings, null);
        builder.setView(dialogView);
        RelativeLayout rlRename = dialogView.findViewById(R.id.rl_rename);
        RelativeLayout rlInfo = dialogView.findViewById(R.id.rl_info);
        RelativeLayout rlDelete = dialogView.findViewById(R.id.rl_delete);
        RelativeLayout rlEditTag = dialogView.findViewById(R.id.rl_edit_tag);
        RelativeLayout rlFavorite = dialogView.findViewById(R.id.rl_favorite);

        builder.setTitle(strFileName);

        builder.setPositiveButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created before the row listeners are attached, so each listener can
        // dismiss it.
        AlertDialog alertDialog = builder.create();
        // Tag editing is hidden below Android 8.0 (API 26).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            rlEditTag.setVisibility(View.GONE);
        }

        rlRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog(reference_id, strFileName);
                alertDialog.dismiss();
            }
        });

        rlFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Duplicates are detected by the exact path in the data column. An existing
                    // entry only shows a toast and leaves the sheet open. A new entry is saved and
                    // the sheet closes, and any failure just closes the sheet.
                    List<FavouritePlayList> favouritePlayLists = LitePal.where("data = ?", audioPath).find(FavouritePlayList.class);
                    if(favouritePlayLists != null && favouritePlayLists.size() > 0){
                        Toast.makeText(CalendarSearchActivity.this, CalendarSearchActivity.this.getResources().getString(R.string.favourite_already_added), Toast.LENGTH_LONG).show();
                    }else {
                        FavouritePlayList favouritePlayList = new FavouritePlayList();
                        favouritePlayList.setData(audioPath);
                        favouritePlayList.save();
                        Toast.makeText(CalendarSearchActivity.this, CalendarSearchActivity.this.getResources().getString(R.string.favourite_play_list_added), Toast.LENGTH_LONG).show();
                        alertDialog.dismiss();
                    }
                }catch (Exception e){
                    alertDialog.dismiss();
                }
            }
        });

        rlEditTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the tag editor for a result, passing the path, the name and album id 1. A
                // RESULT_OK return under REQUEST_CODE_EDIT_TAG refetches the list.
                Intent intent = new Intent(CalendarSearchActivity.this, AudioTagManagerActivity.class);
                intent.putExtra("selected_audio_file_path", audioPath);
                intent.putExtra("selected_audio_file_name", strFileName);
                intent.putExtra("selected_audio_album_id", 1);
                startActivityForResult(intent, REQUEST_CODE_EDIT_TAG);
                alertDialog.dismiss();
            }
        });

        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAlertDialog(reference_id, new File(audioPath));
                alertDialog.dismiss();
            }
        });

        rlInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is the file path label and path, then a second line such as "44.1
                // kHz " followed by the channel text. The icon index comes from Storage.getExt and
                // follows the DRAWABLE_FORMAT order, and unknown extensions fall back to index 1,
                // the wav icon.
                String audioFileName = strFileName;
                String strInfo = getResources().getString(R.string.file_path) + " : " +
                        audioPath + "\n" + audioRate + " kHz " + strChannel;
                String strExt = Storage.getExt(audioFileName);
                switch (strExt){
                    case "ogg":
                        showAudioInfoDialog(audioFileName,
                                strInfo,
                                getResources().getString(R.string.play_text),
                                getResources().getString(R.string.back_text),
                                audioPath,
                                0, strChannel);
                        break;
                    case "wav":
                        showAudioInfoDialog(audioFileName,
                                strInfo,
                                getResources().getString(R.string.play_text),
                                getResources().getString(R.string.back_text),
                                audioPath,
                                1, strChannel);
                        break;
                    case "flac":
                        showAudioInfoDialog(audioFileName,
                                strInfo,
                                getResources().getString(R.string.play_text),
                                getResources().getString(R.string.back_text),
                                audioPath,
                                2, strChannel);
                        break;
                    case "m4a":
                        showAudioInfoDialog(audioFileName,
                                strInfo,
                                getResources().getString(R.string.play_text),
                                getResources().getString(R.string.back_text),
                                audioPath,
                                3, strChannel);
                        break;
                    case "mp3":
                        showAudioInfoDialog(audioFileName,
                                strInfo,
                                getResources().getString(R.string.play_text),
                                getResources().getString(R.string.back_text),
                                audioPath,
                                4, strChannel);
                        break;
                    default:
                        showAudioInfoDialog(audioFileName,
                                strInfo,
                                getResources().getString(R.string.play_text),
                                getResources().getString(R.string.back_text),
                                audioPath,
                                1, strChannel);
                        break;
                }
                alertDialog.dismiss();
            }
        });

        alertDialog.dismiss();
        alertDialog.show();
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, so 1080 px at density
     * 3.0 gives 360. Any failure falls back to SMART_BANNER.
     */
    private AdSize getAdSize() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(CalendarSearchActivity.this, adWidth);
        } catch (Exception e) {
            return AdSize.SMART_BANNER;
        }
    }

}
