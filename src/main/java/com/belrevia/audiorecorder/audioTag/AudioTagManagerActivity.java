/*
 * Lets the user view and edit the metadata tags and cover art of one audio file, using
 * jaudiotagger to read and write the file. onCreate wires the views, then initParams takes the
 * file path and name from the launching intent, and initAudioTagParams reads the file and copies
 * each known tag field into its form field. Tapping the album art runs a permission check, then an
 * image chooser, then a UCrop square crop whose output path is kept for the save. Tapping save
 * runs saveAudioTag, which copies non-empty form values back into the tag, may replace the
 * artwork, writes the file, triggers a media scan and returns title, album and artist to the
 * caller. The shared fields audioFile, tag and canProceed carry the load state from reading to
 * saving.
 */
package com.belrevia.audiorecorder.audioTag;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.utils.CommonCalculationUtils;
import com.belrevia.audiorecorder.utils.StorageUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Date;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v22Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * Serves as the click listener for both the save row and the album art image; onClick tells them
 * apart by view id.
 */
public class AudioTagManagerActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    ImageView ivAlbumArt;
    LinearLayout llSave;
    /**
     * Each of these edit fields is paired with one FieldKey both when loading in
     * initAudioTagParams and when saving in saveAudioTag, so a new field has to be added in both
     * places as well as in findAllViewByIds.
     */
    TextInputEditText etTitle, etArtist, etAlbum, etTrack, etYear, etComposer, etComment;
    /**
     * The layout wrappers are only touched to recolor their outline in setEditTextOutlineColor.
     */
    TextInputLayout tipTitle, tipArtist, tipAlbum, tipTrack, tipYear, tipComposer, tipComment;
    TextView tvFileName, tvFilePath,tvFileFormat,tvDuration;
    /**
     * Second group of editable tag fields, handled the same way as the first group on load and
     * save.
     */
    TextInputEditText etGenre, etLanguage, etCountry, etLyricist, etProducer, etAlbumArtist, etEngineer, etEncoder, etConductor;
    TextInputLayout tipGenre, tipLanguage, tipCountry, tipLyricist, tipProducer, tipAlbumArtist, tipEngineer, tipEncoder, tipConductor;
    /**
     * Set once in initAudioTagParams and written back in saveAudioTag; it stays null when reading
     * the file throws, and saving then only shows an error toast.
     */
    AudioFile audioFile;
    /**
     * The tag object that saveAudioTag edits in place before the file is written.
     */
    Tag tag;
    String selectedAudioPath;
    String selectedFileName;
    String strComment, strComposer;
    /**
     * Kept as fields because saveAudioTag puts them into the result intent after the write.
     */
    String strAlbum, strArtist, strTitle;
    /**
     * Request code for the image chooser; the crop result comes back under UCrop.REQUEST_CROP
     * instead.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 501;
    String destinationFileName;
    Artwork artwork;
    /**
     * Becomes true only after a crop result has been loaded, and gates the artwork step in
     * saveAudioTag.
     */
    boolean isNewArtWorkAdded = false;

    int iDuration;
    /**
     * File path of the cropped JPEG in the cache directory, taken from the UCrop output URI.
     */
    String strNewArtWorkImagePath;
    /**
     * Turned false when no file path was passed or the read returned no file; a save tap then
     * shows a dialog that closes the screen.
     */
    boolean canProceed = true;
    /**
     * Request code for the storage read permission, matched in onRequestPermissionsResult to retry
     * the image pick.
     */
    protected static final int REQ_CODE_READ_ACCESS_PERMISSION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_audio_tag_manager);
        // Views must be found first, because initParams writes into the text views and
        // setEditTextOutlineColor recolors the layouts.
        findAllViewByIds();
        initParams();
        changeStatusBarColors();
        initToolBarParams();
        setAllOnClickListener();
        setEditTextOutlineColor();
    }

    private void findAllViewByIds(){
        toolbar =  findViewById(R.id.toolbar);
        ivAlbumArt = findViewById(R.id.iv_album_art);
        llSave = findViewById(R.id.ll_save);
        etTitle =  findViewById(R.id.et_song_title);
        etArtist = findViewById(R.id.et_artist);
        etAlbum = findViewById(R.id.et_album);
        etTrack = findViewById(R.id.et_track);
        etYear = findViewById(R.id.et_year);
        etComposer = findViewById(R.id.et_composer);
        etComment = findViewById(R.id.et_comment);
        tipTitle = findViewById(R.id.tip_song_title);
        tipArtist = findViewById(R.id.tip_artist);
        tipAlbum = findViewById(R.id.tip_album);
        tipTrack = findViewById(R.id.tip_track);
        tipYear = findViewById(R.id.tip_year);
        tipComposer = findViewById(R.id.tip_composer);
        tipComment = findViewById(R.id.tip_comment);
        tvFileName = findViewById(R.id.tv_file_name);
        tvFilePath = findViewById(R.id.tv_file_path);
        tvFileFormat = findViewById(R.id.tv_file_format);
        tvDuration = findViewById(R.id.tv_file_duration);
        etGenre = findViewById(R.id.et_genre);
        etLanguage =  findViewById(R.id.et_language);
        etCountry =  findViewById(R.id.et_country);
        etLyricist = findViewById(R.id.et_lyricist);
        etProducer = findViewById(R.id.et_producer);
        etAlbumArtist = findViewById(R.id.et_album_artist);
        etEngineer  = findViewById(R.id.et_engineer);
        etEncoder  = findViewById(R.id.et_encoder);
        etConductor = findViewById(R.id.et_conductor);
        tipGenre = findViewById(R.id.tip_genre);
        tipLanguage = findViewById(R.id.tip_language);
        tipCountry = findViewById(R.id.tip_country);
        tipLyricist = findViewById(R.id.tip_lyricist);
        tipProducer = findViewById(R.id.tip_producer);
        tipAlbumArtist = findViewById(R.id.tip_album_artist);
        tipEngineer = findViewById(R.id.tip_engineer);
        tipEncoder = findViewById(R.id.tip_encoder);
        tipConductor = findViewById(R.id.tip_conductor);
    }

    /**
     * Function sets the status bar color as the given theme color
     */
    private void changeStatusBarColors(){
        // Below Lollipop the status bar color is left alone; on Marshmallow and later a dedicated
        // color is used, and in between plain black.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                getWindow().setStatusBarColor(ContextCompat.getColor(AudioTagManagerActivity.this, R.color.status_bar_color_m));
            }else{
                getWindow().setStatusBarColor(ContextCompat.getColor(AudioTagManagerActivity.this, R.color.black));
            }
        }
    }

    private void initToolBarParams(){
        // getSupportActionBar can return null, and the catch absorbs that so the screen still
        // opens; the empty title hides the activity label.
        try{
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
            setTitle("");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setEditTextOutlineColor(){
        try{
            // Reflection writes the private defaultStrokeColor field of TextInputLayout; if the
            // field is absent or inaccessible, the exception is caught and every layout keeps its
            // default outline, and a failure partway leaves the remaining layouts unchanged.
            Field defaultStrokeColor = TextInputLayout.class.getDeclaredField("defaultStrokeColor"); //note, not defaultHintColor
            defaultStrokeColor.setAccessible(true);
            defaultStrokeColor.set(tipTitle,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipAlbum,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipArtist,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipTrack,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipYear,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipComposer,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipComment,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));

            defaultStrokeColor.set(tipGenre,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipLanguage,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipCountry,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipLyricist,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipProducer,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipAlbumArtist,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipEngineer,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipEncoder,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
            defaultStrokeColor.set(tipConductor,ContextCompat.getColor(AudioTagManagerActivity.this,R.color.common_icons_tint_color));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setAllOnClickListener(){
        llSave.setOnClickListener(this);
        ivAlbumArt.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar back arrow asks for confirmation instead of closing at once; the super call
        // still runs for all items.
        if(item.getItemId() == android.R.id.home){
            showTagExitConfirmationDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initParams(){
        // Both values come from intent extras; a missing extra gives null, which the checks below
        // treat like an empty string.
        selectedAudioPath = getIntent().getStringExtra("selected_audio_file_path");
        selectedFileName = getIntent().getStringExtra("selected_audio_file_name");

        if(selectedFileName!=null && !selectedFileName.equals("")){
            tvFileName.setText(selectedFileName);
        }
        // Without a path nothing is read, and canProceed blocks saving.
        if(selectedAudioPath!=null && !selectedAudioPath.equals("")){
            tvFilePath.setText(selectedAudioPath);
            initAudioTagParams();
        }else{
            canProceed = false;
        }
    }

    private void initAudioTagParams(){
        try {
            // A read failure raises one of the checked exceptions caught at the end of this
            // method, leaving audioFile and tag null while canProceed stays true.
            audioFile = AudioFileIO.read(new File(selectedAudioPath));
            if(audioFile!=null){
                try{
                    // Uses the existing tag or a default one for the file's format; if that
                    // throws, a fresh empty ID3v2.2 tag is used so the field lookups below still
                    // have an object to query.
                    tag = audioFile.getTagOrCreateAndSetDefault();
                }catch (Exception e){
                    tag = new ID3v22Tag();
                }
                try {
                    // Track length in whole seconds split into hours, minutes and seconds; for
                    // 3725 s that is 3725/3600 = 1 h, (3725%3600)/60 = 2 min and 3725%60 = 5 s,
                    // shown as 01:02:05, and hours above 99 simply print more digits.
                    int audioDuration = audioFile.getAudioHeader().getTrackLength();

                    int hours = audioDuration / 3600;
                    int minutes = (audioDuration % 3600) / 60;
                    int seconds = audioDuration % 60;
                    String timeString = String.format(
                            "%02d:%02d:%02d", hours, minutes, seconds);
                    // Labels come from string resources, and the format text is whatever the audio
                    // header reports.
                    tvDuration.setText(getResources().getString(R.string.duration_text)+" : "+timeString);
                    tvFileFormat.setText(getResources().getString(R.string.file_format_text)+" : "+audioFile.getAudioHeader().getFormat());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Each field is filled only when the tag has that key; a null value or an
                // exception from getFirst leaves the form field empty rather than failing the
                // whole load, and every block below follows the same pattern.
                if(tag.hasField(FieldKey.TITLE)){
                    String songTitle = "";
                    try{
                        songTitle = tag.getFirst(FieldKey.TITLE);
                        if(songTitle == null){
                            songTitle = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etTitle.setText(songTitle);
                }
                if(tag.hasField(FieldKey.ARTIST)){
                    String songArtist = "";
                    try{
                        songArtist = tag.getFirst(FieldKey.ARTIST);
                        if(songArtist == null){
                            songArtist = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etArtist.setText(songArtist);
                }
                if(tag.hasField(FieldKey.ALBUM)){
                    String songAlbum = "";
                    try{
                        songAlbum = tag.getFirst(FieldKey.ALBUM);
                        if(songAlbum == null){
                            songAlbum = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etAlbum.setText(songAlbum);
                }
                // The track number is shown exactly as the tag stores it, as text, with no numeric
                // parsing.
                if(tag.hasField(FieldKey.TRACK)){
                    String songTrack = "";
                    try{
                        songTrack = tag.getFirst(FieldKey.TRACK);
                        if(songTrack == null){
                            songTrack = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etTrack.setText(songTrack);
                }
                if(tag.hasField(FieldKey.GENRE)){
                    String songGenre = "";
                    try{
                        songGenre = tag.getFirst(FieldKey.GENRE);
                        if(songGenre == null){
                            songGenre = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etGenre.setText(songGenre);
                }
                if(tag.hasField(FieldKey.LANGUAGE)){
                    String language = "";
                    try{
                        language = tag.getFirst(FieldKey.LANGUAGE);
                        if(language == null){
                            language = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etLanguage.setText(language);
                }
                if(tag.hasField(FieldKey.COUNTRY)){
                    String country = "";
                    try{
                        country = tag.getFirst(FieldKey.COUNTRY);
                        if(country == null){
                            country = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etCountry.setText(country);
                }
                if(tag.hasField(FieldKey.LYRICIST)){
                    String lyricist = "";
                    try{
                        lyricist = tag.getFirst(FieldKey.LYRICIST);
                        if(lyricist == null){
                            lyricist = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etLyricist.setText(lyricist);
                }
                if(tag.hasField(FieldKey.PRODUCER)){
                    String producer = "";
                    try{
                        producer = tag.getFirst(FieldKey.PRODUCER);
                        if(producer == null){
                            producer = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etProducer.setText(producer);
                }
                if(tag.hasField(FieldKey.ALBUM_ARTIST)){
                    String albumArtist = "";
                    try{
                        albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
                        if(albumArtist == null){
                            albumArtist = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etAlbumArtist.setText(albumArtist);
                }
                if(tag.hasField(FieldKey.ENGINEER)){
                    String engineer = "";
                    try{
                        engineer = tag.getFirst(FieldKey.ENGINEER);
                        if(engineer == null){
                            engineer = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etEngineer.setText(engineer);
                }
                if(tag.hasField(FieldKey.ENCODER)){
                    String encoder = "";
                    try{
                        encoder = tag.getFirst(FieldKey.ENCODER);
                        if(encoder == null){
                            encoder = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etEncoder.setText(encoder);
                }
                if(tag.hasField(FieldKey.CONDUCTOR)){
                    String conductor = "";
                    try{
                        conductor = tag.getFirst(FieldKey.CONDUCTOR);
                        if(conductor == null){
                            conductor = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etConductor.setText(conductor);
                }
                // The year is also copied as raw text, so a value stored as a full date appears
                // unchanged.
                if(tag.hasField(FieldKey.YEAR)){
                    String songYear = "";
                    try{
                        songYear = tag.getFirst(FieldKey.YEAR);
                        if(songYear == null){
                            songYear = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etYear.setText(songYear);
                }
                if(tag.hasField(FieldKey.COMPOSER)){
                    String songComposer = "";
                    try{
                        songComposer = tag.getFirst(FieldKey.COMPOSER);
                        if(songComposer == null){
                            songComposer = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etComposer.setText(songComposer);
                }
                if(tag.hasField(FieldKey.COMMENT)){
                    String songComment = "";
                    try{
                        songComment = tag.getFirst(FieldKey.COMMENT);
                        if(songComment == null){
                            songComment = "";
                        }
                    }catch (Exception e){
                        // field stays empty
                    }
                    etComment.setText(songComment);
                }
                try{
                    // getFirstArtwork returns null when the tag has no picture, and the resulting
                    // exception falls into the catch, which shows the placeholder; Glide also
                    // shows the placeholder when the bytes cannot be decoded.
                    byte[] rawArt = tag.getFirstArtwork().getBinaryData();
                    Glide.with(this).load(rawArt).error(R.drawable.ic_music_note_accent).into(ivAlbumArt);
                }catch (Exception e){
                    ivAlbumArt.setImageResource(R.drawable.ic_music_note_accent);
                }
            }else{
                // A null file is treated like a missing path, so later save taps lead to the
                // go-back dialog.
                canProceed = false;
                Toast.makeText(getApplicationContext(),"There seems to be a problem with your audio file", Toast.LENGTH_LONG).show();
            }
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_save:
                // Save runs only when loading found a file; otherwise the dialog's single button
                // finishes the activity.
                if(canProceed){
                    try{
                        saveAudioTag();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(AudioTagManagerActivity.this);
                    materialAlertDialogBuilder.setTitle(getResources().getString(R.string.validation_title));
                    materialAlertDialogBuilder.setMessage(getResources().getString(R.string.audio_file_tag_validation));
                    materialAlertDialogBuilder.setPositiveButton(getResources().getString(R.string.common_go_back_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int index) {
                            finish();
                        }
                    });
                    materialAlertDialogBuilder.show();
                }
            break;
            case R.id.iv_album_art:
                // Tapping the cover image starts the pick and crop flow, which may first ask for
                // storage permission.
                pickImageFromGalleryForCrop();
            break;
        }
    }

    /**
     * Empty values are skipped, so clearing a form field keeps the file's existing value for that
     * key; existing keys are overwritten and missing ones are created. An exception here, such as
     * a value the format rejects, is logged and skipped so the remaining fields are still applied.
     */
    private void setOrCreateAndAddTagFields(FieldKey key, String value){
        try{
            if(!value.equals("")){
                if(tag.hasField(key)){
                    tag.setField(key,value);
                }else{
                    tag.addField(tag.createField(key,value));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies form values into the tag, handles new artwork, writes the file, then refreshes the
     * cached playlist and media store before returning the edited names to the caller.
     */
    private void saveAudioTag(){
        try{
            // Both objects come from a successful load; if either is missing the user gets a toast
            // and stays on the screen.
            if(audioFile!=null && tag!=null){

                // The same helper reads each form field, and the helper call for each key writes
                // the value to the tag.
                strTitle = CommonCalculationUtils.getStringValue(etTitle);
                setOrCreateAndAddTagFields(FieldKey.TITLE,strTitle);

                strArtist = CommonCalculationUtils.getStringValue(etArtist);
                setOrCreateAndAddTagFields(FieldKey.ARTIST,strArtist);

                strAlbum = CommonCalculationUtils.getStringValue(etAlbum);
                setOrCreateAndAddTagFields(FieldKey.ALBUM,strAlbum);

                strComposer = CommonCalculationUtils.getStringValue(etComposer);
                setOrCreateAndAddTagFields(FieldKey.COMPOSER,strComposer);

                strComment = CommonCalculationUtils.getStringValue(etComment);
                setOrCreateAndAddTagFields(FieldKey.COMMENT,strComment);

                String strTrack = CommonCalculationUtils.getStringValue(etTrack);
                setOrCreateAndAddTagFields(FieldKey.TRACK,strTrack);

                String strYear = CommonCalculationUtils.getStringValue(etYear);
                setOrCreateAndAddTagFields(FieldKey.YEAR,strYear);

                String strGenre = CommonCalculationUtils.getStringValue(etGenre);
                setOrCreateAndAddTagFields(FieldKey.GENRE,strGenre);

                String strLanguage = CommonCalculationUtils.getStringValue(etLanguage);
                setOrCreateAndAddTagFields(FieldKey.LANGUAGE,strLanguage);

                String strCountry = CommonCalculationUtils.getStringValue(etCountry);
                setOrCreateAndAddTagFields(FieldKey.COUNTRY,strCountry);

                String strLyricist = CommonCalculationUtils.getStringValue(etLyricist);
                setOrCreateAndAddTagFields(FieldKey.LYRICIST,strLyricist);

                String strProducer = CommonCalculationUtils.getStringValue(etProducer);
                setOrCreateAndAddTagFields(FieldKey.PRODUCER,strProducer);

                String strAlbumArtist = CommonCalculationUtils.getStringValue(etAlbumArtist);
                setOrCreateAndAddTagFields(FieldKey.ALBUM_ARTIST,strAlbumArtist);

                String strEngineer = CommonCalculationUtils.getStringValue(etEngineer);
                setOrCreateAndAddTagFields(FieldKey.ENGINEER,strEngineer);

                String strEncoder = CommonCalculationUtils.getStringValue(etEncoder);
                setOrCreateAndAddTagFields(FieldKey.ENCODER,strEncoder);

                String strConductor = CommonCalculationUtils.getStringValue(etConductor);
                setOrCreateAndAddTagFields(FieldKey.CONDUCTOR,strConductor);

                // Artwork is touched only after a successful crop, so an unchanged picture is
                // never rewritten.
                if(isNewArtWorkAdded &&strNewArtWorkImagePath!=null && !strNewArtWorkImagePath.equals("")){// sets only if there's a new art work added
                    // The check matches the header's format text; for FLAC or Ogg files the
                    // artwork step is skipped with a toast, but the text fields still go into the
                    // write below.
                    if(audioFile.getAudioHeader().getFormat().contains("FLAC")||audioFile.getAudioHeader().getFormat().contains("Ogg")){
                        Toast.makeText(getApplicationContext(),"Cannot able to set artwork for this file format.. Skipping Artwork.. Audio Tag Info Saved..", Toast.LENGTH_LONG).show();
                    }else{
                        try{
                            // Builds the artwork object from the cropped JPEG file in the cache
                            // directory; if that fails, the toast is shown and the text fields are
                            // still saved.
                            artwork = ArtworkFactory.createArtworkFromFile(new File(strNewArtWorkImagePath));
                            // When a picture exists, it is deleted before the new one is set so
                            // the tag keeps a single front image.
                            if(tag.getFirstArtwork()!=null){
                                try{
                                    tag.deleteArtworkField();
                                    tag.setField(artwork);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(),"There seems to be an issue in setting the cover art for the audio file", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                // With no picture present, the new artwork is added and then set
                                // again with the same object.
                                try{
                                    tag.addField(artwork);
                                    tag.setField(artwork);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(),"There seems to be an issue in setting the cover art for the audio file", Toast.LENGTH_LONG).show();
                                }
                            }
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(),"There seems to be an issue in setting the cover art for the audio file", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
                // Commits the edited tag to the file on disk; a CannotWriteException skips the
                // remaining steps and the activity stays open with an error toast.
                AudioFileIO.write(audioFile);
                StorageUtil storageUtil = new StorageUtil(AudioTagManagerActivity.this);
                // After a successful write, the playlist cache kept by StorageUtil is cleared.
                storageUtil.clearCachedAudioPlaylist();
                // Asks the media scanner to reread this file so its stored metadata matches the
                // new tags.
                scanMedia();
                // The result carries the form text for title, album and artist, which is an empty
                // string when that form field was left blank even though the tag kept its old
                // value.
                Intent i = new Intent();
                i.putExtra("new_title_name", strTitle);
                i.putExtra("new_album_name", strAlbum);
                i.putExtra("new_artist_name", strArtist);
                setResult(Activity.RESULT_OK, i);
                finish();
            }else{
                Toast.makeText(getApplicationContext(),"We cannot able to save the Audio Tag Information.. There seems to be a problem with your audio file", Toast.LENGTH_LONG).show();
            }
        }catch (CannotWriteException e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"We cannot able to save the Audio Tag Information.. There seems to be a problem with your audio file", Toast.LENGTH_LONG).show();
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"We cannot able to save the Audio Tag Information.. There seems to be a problem with your audio file", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same discard confirmation as the toolbar arrow.
        showTagExitConfirmationDialog();
    }

    private void scanMedia(){
        try{
            File file = new File(selectedAudioPath);
            Uri contentUri = Uri.fromFile(file);
            // Sends a scan broadcast for the file URI built from the original path; any failure is
            // only logged, since the file is already written.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            sendBroadcast(mediaScanIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void pickImageFromGalleryForCrop(){
        // Without storage read access the permission is requested first;
        // onRequestPermissionsResult calls this method again once access is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale),REQ_CODE_READ_ACCESS_PERMISSION);
        } else {
            // The openable category restricts the chooser to content that can be opened as a
            // stream, and from KitKat on the extra MIME list narrows it further to JPEG and PNG.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String[] mimeTypes = {"image/jpeg", "image/png"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_CODE_PICK_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled here; the crop error code is checked separately
        // below because it is not RESULT_OK.
        if(resultCode == RESULT_OK){
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                final Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    // A picked image goes straight into the cropper, and the cropped result
                    // returns to this method under UCrop.REQUEST_CROP.
                    startCropActivity(selectedUri);
                } else {
                    Toast.makeText(this, R.string.retrieve_selected_image_failure, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                try {
                    // UCrop returns the file URI given in startCropActivity, so its path is a
                    // plain cache-directory file path usable by ArtworkFactory; any exception here
                    // resets the artwork flag.
                    final Uri resultUri = UCrop.getOutput(data);
                    Glide.with(this).load(resultUri).error(R.drawable.ic_music_note_accent).into(ivAlbumArt);
                    strNewArtWorkImagePath = resultUri.getPath();
                    isNewArtWorkAdded = true;
                }catch (Exception e){
                    e.printStackTrace();
                    isNewArtWorkAdded = false;
                }
            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this,"Cannot able to Crop the Picture.. Please Try again", Toast.LENGTH_LONG).show();
        }
    }

    private void startCropActivity(Uri selectedUri) {
        // The output file is named image_ plus a digits-only timestamp plus .jpeg inside the app
        // cache directory, so each crop normally gets its own file.
        destinationFileName = "image_";
        destinationFileName += getCurrentTimeStamp();
        destinationFileName+=".jpeg";

        UCrop uCrop = UCrop.of(selectedUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        // Equal ratio values force a square crop, and the result is capped at 1024 by 1024 pixels.
        uCrop.withAspectRatio(1024, 1024);
        uCrop.withMaxResultSize(1024, 1024);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // The three arguments are the gestures for UCrop's scale, rotate and aspect-ratio tabs;
        // only scaling is enabled, on the first tab.
        options.setAllowedGestures(UCropActivity.SCALE,UCropActivity.NONE,UCropActivity.NONE);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // JPEG quality 90 on a 0 to 100 scale.
        options.setCompressionQuality(90);
        options.setShowCropGrid(true);
        options.setHideBottomControls(true);
        options.setShowCropFrame(true);
        options.setToolbarColor(ContextCompat.getColor(AudioTagManagerActivity.this,R.color.white));
        options.setStatusBarColor(ContextCompat.getColor(AudioTagManagerActivity.this,R.color.white));
        uCrop.withOptions(options);
        uCrop.start(AudioTagManagerActivity.this);
    }

    /**
     * Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.f, and removing whitespace, dashes,
     * colons and dots leaves only digits such as yyyymmddhhmmssf; the trailing fraction drops
     * trailing zeros, so the length varies.
     */
    public static String getCurrentTimeStamp() {
        Date today = new Date();
        Timestamp ts = new Timestamp(today.getTime());
        String strFinalDateString = ts.toString();
        strFinalDateString = strFinalDateString.replaceAll("\\s", "");
        strFinalDateString = strFinalDateString.replaceAll("-", "");
        strFinalDateString = strFinalDateString.replaceAll(":", "");
        strFinalDateString = strFinalDateString.replaceAll("\\.", "");
        return strFinalDateString;
    }

    /**
     * When the system says a rationale should be shown, a dialog explains it and its OK button
     * makes the actual request; Cancel has no listener and just closes the dialog.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale, (dialog, which) -> ActivityCompat.requestPermissions(AudioTagManagerActivity.this, new String[]{permission}, requestCode), getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQ_CODE_READ_ACCESS_PERMISSION:
                // On a grant, the image pick is retried automatically; a denial or an empty result
                // array does nothing further.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGalleryForCrop();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Generic two-button dialog builder; a null listener makes that button only close the dialog.
     */
    protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener onPositiveButtonClickListener, String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener, String negativeText) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        builder.show();
    }

    /**
     * Proceed finishes without saving, dropping all unsaved form edits and any cropped artwork;
     * Cancel keeps the user on the form.
     */
    private void showTagExitConfirmationDialog(){
        try{
            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(AudioTagManagerActivity.this);
            materialAlertDialogBuilder.setTitle(getResources().getString(R.string.discard_changes_text));
            materialAlertDialogBuilder.setMessage(getResources().getString(R.string.tag_exit_confirmation_hint));
            materialAlertDialogBuilder.setPositiveButton(getResources().getString(R.string.proceed_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int index) {
                    finish();//finishes this activity
                }
            });
            materialAlertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();//dismiss the dialog
                }
            });
            materialAlertDialogBuilder.show();
        }catch (Exception e){
            e.printStackTrace();
        }}
}
