/*
 * Shows one note, read from a file whose path is kept in default shared preferences, and switches
 * it between read-only text views and edit fields. Photos go in a per-note folder under the app's
 * files directory and audio recordings in another. New items are first written under a "_temp"
 * name: photos become permanent when the note is saved in edit mode, and recordings when the
 * record dialog's OK is pressed. Leftover temp files are deleted the next time the note or its
 * record list loads. Playback state is spread over player, playing, playingIndex and
 * playingButton, and recording state over recorder, recording, recordStartTime and animating.
 * Saving writes a header line, the content and a date line, then control returns to the Notes
 * activity.
 */
package com.jalrilio.school;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrilio.school.dialogs.PermissionDialog;
import com.jalrilio.school.dialogs.MessageDialog;
import com.jalrilio.school.navigation.AdManager;
import com.jalrilio.school.startup.BackupManager;
import com.mbh.timelyview.TimelyTimeView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

public class NoteView extends AppCompatActivity {
    //RESULT
    private static final String  photoSourceKey = String.valueOf(12);

    //VARIABLES
    Menu optionsMenu;
    /**
     * Localized resources from onCreate; every user-facing string and the dialog background
     * drawable are read through this object.
     */
    Resources resources;
    /**
     * Colour source for text, hints, header, background, status bar and dialogs; also used when
     * record rows are built, so it must be set before loadNote runs.
     */
    ThemeColors theme;
    AdManager adManager;

    /**
     * Set in takePhoto just before the camera is launched, and read back in the request-12 branch
     * of onActivityResult to load the captured image.
     */
    Uri cameraImageUri;
    /**
     * Image files whose tiles were removed with their delete button; the files are deleted from
     * disk only when saveNote runs in edit mode. showImageDeleteButtons replaces it with an empty
     * vector.
     */
    Vector<File> deletedFiles;
    /**
     * Null when nothing is loaded; startPlayback replaces it, and the completion listener sets it
     * back to null.
     */
    MediaPlayer player = null;
    /**
     * onCreate creates an instance; startRecording releases whatever is here before making its
     * own, and onDestroy releases the last one.
     */
    MediaRecorder recorder;
    /**
     * The pulse sets currently running; startPulseAnimation replaces them each cycle and
     * resetRecordButton cancels them.
     */
    AnimatorSet scaleXSet;
    AnimatorSet scaleYSet;
    /**
     * Button of the row that last started playback, so the next startPlayback can turn its icon
     * back to play.
     */
    ImageButton playingButton=null;
    /**
     * Position in the listFiles array of the row being played, or -1 when none is playing or the
     * last playback finished.
     */
    int playingIndex=-1;

    //FLAGS
    boolean recording = false;
    /**
     * Drives both the pulse loop and the timer ticks: each keeps re-scheduling itself only while
     * this is true, and resetRecordButton clears it to stop both.
     */
    boolean animating = true;
    /**
     * True only while the player is actually sounding; a non-null player with this false means
     * paused, which togglePlayback uses to resume.
     */
    boolean playing = false;
    /**
     * Set to 12 before the storage permission is requested, so the result handler knows to retry
     * takePhoto once permission is granted.
     */
    private int pendingPermissionRequest;
    //STRINGS
    String photoFolder = "notesPhoto";
    /**
     * Both folder names are relative to getFilesDir and get a subfolder named after the current
     * note's file name.
     */
    String recordsFolder = "notesRecords";

    //VARIABLES
    private long recordStartTime;
    //REQUESTS
    private int microphonePermissionRequest = 456;

    /**
     * Rebuilds the records list from the note's record folder. Each kept file gets a row with a
     * play button, a label and a hidden delete button, followed by a separator.
     */
    private void refreshRecordList() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.records_layout);
        // Clears the rows left from a previous build, so repeated calls after recording or
        // deleting don't stack duplicates.
        linearLayout.removeAllViewsInLayout();
        File[] dir = getRecordDir().listFiles();
        if(dir != null && dir.length != 0){
            for(int i = 0;i<dir.length;i++){
                // Temp recordings reaching here were never confirmed with OK, so they are
                // discarded instead of listed.
                if(dir[i].getName().contains("_temp")) dir[i].delete();
                else {
                    View record = getLayoutInflater().inflate(R.layout.fragment_audio_record, null);
                    record.setPadding(0,5,0,5);
                    TextView recordname = (TextView) record.findViewById(R.id.name);
                    recordname.setTextSize(AppUtils.getTextSizeSetting(NoteView.this, 10));
                    recordname.setTextColor(theme.getTextColor());
                    // The number follows the array index, not a count of kept rows: if dir[0] was
                    // a deleted temp file, the first row shown reads 2.
                    recordname.setText(resources.getString(R.string.record) + " " + String.valueOf(i + 1));
                    final ImageButton play = (ImageButton) record.findViewById(R.id.play);
                    // Starts at zero size; the layout listener below gives the real size once the
                    // label has been measured.
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,0);
                    play.setLayoutParams(lp);
                    play.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    play.setAdjustViewBounds(true);
                    // Captured so each row's listeners act on their own file; dir itself is never
                    // reassigned, so the anonymous classes can read it.
                    final int position = i;
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The play button and the label both toggle the same file, so tapping
                            // either behaves alike.
                            togglePlayback(position,dir[position],play);
                        }
                    });
                    recordname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            togglePlayback(position,dir[position],play);
                        }
                    });
                    ImageButton delete = (ImageButton) record.findViewById(R.id.delete);
                    final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0,0);
                    delete.setLayoutParams(llp);
                    // Hidden until edit mode; showRecordDeleteButtons makes it visible.
                    delete.setVisibility(View.GONE);
                    delete.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    delete.setAdjustViewBounds(true);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDeleteRecord(dir[position]);
                        }
                    });
                    // Sizes both buttons as squares twice the label's measured height, for example
                    // 40 px gives 80 by 80. The listener removes itself after the first positive
                    // measurement, so it runs once per row.
                    ViewTreeObserver vto = recordname.getViewTreeObserver();
                    final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int height =  recordname.getMeasuredHeight();
                            if(height > 0) {
                                lp.height = height*2;
                                lp.width = height*2;
                                play.setLayoutParams(lp);
                                llp.width = height*2;
                                llp.height = height*2;
                                delete.setLayoutParams(llp);
                                recordname.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Gives the label the full row height with weight 1, so it takes
                                // the width left beside the fixed-size buttons.
                                setWeightedHeight(recordname,height*2);
                            }
                        }
                    };
                    vto.addOnGlobalLayoutListener(listener);

                    View separator = getLayoutInflater().inflate(R.layout.separator, null);
                    linearLayout.addView(record);
                    linearLayout.addView(separator);
                }
            }
            // Every row is followed by a separator, so removing the last child leaves separators
            // only between rows.
            if(linearLayout.getChildCount() != 0) linearLayout.removeViewAt(linearLayout.getChildCount()-1);
        }
    }

    /**
     * Launches the camera only when storage access is available; otherwise the permission request
     * is made, and onRequestPermissionsResult calls this again on grant.
     */
    private void takePhoto(){
        if(checkStoragePermission()) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImageUri = AppUtils.getPhotoUri(this);
            // The camera writes the full-size image to this URI; onActivityResult then reads it
            // from cameraImageUri.
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(takePicture, Integer.valueOf(photoSourceKey));
        }
    }

    private void pickPhoto(){
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        // Request code 11 marks a gallery pick in onActivityResult.
        startActivityForResult(pickPhoto, 11);
    }

    /**
     * Three cases: a different row starts fresh playback of its file; the same row, while paused,
     * resumes; the same row, while playing, pauses. Because a finished playback resets
     * playingIndex to -1, tapping a finished row starts it again from the beginning.
     */
    private void togglePlayback(int index, File file, ImageButton play){
            if (playingIndex != index) {
                // startPlayback resets the previous playingButton's icon before the field is
                // reassigned just below; in the other order, the new row's icon would be the one
                // reset.
                startPlayback(file, play);
                play.setImageResource(R.drawable.pause);
                playingButton = play;
                playingIndex = index;
            } else {
                if (!playing && player != null && playingIndex == index) {
                    resumePlayback();
                    play.setImageResource(R.drawable.pause);
                } else {
                    if (playing && player != null) {
                        pausePlayback();
                        play.setImageResource(R.drawable.play);
                    }
                }
            }
    }

    /**
     * Adds a tile for a photo just picked or captured, built like the tiles in loadImages but with
     * the image as background. Its delete button stays visible and the tile does not open the
     * photo on click.
     */
    private void addPhotoView(Bitmap bitmap, final File file) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.image_layout);
        final RelativeLayout rl = new RelativeLayout(this);
        final LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(rllp);

        final ImageView photo = new ImageView(this);
        Bitmap croppedBitmap = AppUtils.cropToSquare(bitmap);
        // Corner radius is a tenth of the square's side, for example 60 for a 600 px square.
        int roundness = croppedBitmap.getWidth()/10;
        Bitmap roundedCroppedBitmap = AppUtils.makeRoundedBitmap(croppedBitmap, roundness);
        Drawable d = new BitmapDrawable(resources,roundedCroppedBitmap);
        photo.setBackground(d);
        // The cropped bitmap is recycled right after makeRoundedBitmap, so the tile relies only on
        // that call's result.
        croppedBitmap.recycle();
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        photo.setLayoutParams(lp);
        final ImageView deleteButton = new ImageButton(this);
        deleteButton.setImageResource(R.drawable.delete);
        deleteButton.setClickable(true);
        deleteButton.setFocusable(true);
        deleteButton.setBackground(AppUtils.getSelectableBackground(this));
        final RelativeLayout.LayoutParams drl = new RelativeLayout.LayoutParams(0, 0);
        // Pins the delete button to the tile's top-right corner.
        drl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        drl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        drl.setMargins(0, 5, 0, 0);
        deleteButton.setLayoutParams(drl);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only marks the file; saveNote deletes marked files before it renames temp
                // photos, so a removed new photo never becomes permanent.
                deletedFiles.add(file);
                ((LinearLayout) rl.getParent()).removeView(rl);
            }
        });
        // Tiles are a third of the container's measured width, and the delete button a quarter of
        // a tile: 900 px gives 300 px tiles with 75 px buttons. The listener removes itself after
        // its first positive measurement.
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(linearLayout.getMeasuredWidth() > 0){
                    int size = linearLayout.getMeasuredWidth()/3;
                    drl.height = drl.width = size / 4;
                    lp.height = size;
                    lp.width = size;
                    rllp.width = size;
                    rllp.height = size;
                    photo.setLayoutParams(lp);
                    deleteButton.setLayoutParams(drl);
                    rl.setLayoutParams(rllp);
                    linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        rl.addView(photo);
        rl.addView(deleteButton);
        LinearLayout ll_for_image = new LinearLayout(this);
        ll_for_image.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_for_image.setLayoutParams(mParam);

        // Places the tile in the first row holding fewer than three tiles, otherwise in a new row.
        // For rows holding 3 and 2 tiles, it joins the second row, and gaps left by deletions are
        // filled first. Every child of image_layout is cast to LinearLayout.
        if (linearLayout.getChildCount() != 0) {
            boolean added = false;
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) linearLayout.getChildAt(i);
                if(child.getChildCount() < 3) {
                    child.addView(rl);
                    added = true;
                    break;
                }
            }
            if(!added) {
                ll_for_image.addView(rl);
                linearLayout.addView(ll_for_image);
            }
        } else {
            ll_for_image.addView(rl);
            linearLayout.addView(ll_for_image);
        }
    }

    /**
     * Clears animating before cancelling, because cancelling an AnimatorSet also reports
     * onAnimationEnd, and the pulse listener restarts only while animating is true. The overlay
     * then eases back to scale 1 over 300 ms, and the timer stops re-posting.
     */
    private void resetRecordButton(View v){
        animating = false;
        ImageView overlay = (ImageView) v.findViewById(R.id.record_button_animation);
        ObjectAnimator a1 = ObjectAnimator.ofFloat(overlay, "scaleX",1f);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(overlay, "scaleY",1f);
        a1.setDuration(300);
        a2.setDuration(300);
        AnimatorSet all = new AnimatorSet();
        all.play(a1).with(a2);
        if(scaleXSet != null) scaleXSet.cancel();
        if(scaleYSet != null) scaleYSet.cancel();
        all.start();
    }

    /**
     * Sets up and starts a recording to path, then starts the pulse animation and the on-screen
     * timer.
     */
    private void startRecording(View dialogView,String path){
        recording = true;
        if(newRecordFile().exists()) newRecordFile().delete();
        // The instance from onCreate, or from an earlier take, is released before a new one
        // replaces it.
        if(recorder != null) recorder.release();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder requires this order: source, then output format, then file and encoder,
        // and all of these before prepare.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // The dialog fixes path once per opening, so a second take in the same dialog writes over
        // the first.
        recorder.setOutputFile(path);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // A failed prepare is logged and the recording is abandoned.
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            recording = false;
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread; recordStartTime is taken after the post, and the 500 ms
                // length check compares against it.
                recorder.start();
            }
        });
        recordStartTime = System.currentTimeMillis();
        startPulseAnimation(dialogView);
        startTimer(dialogView);
    }

    /**
     * Replaces the label's layout params with full width, a fixed height and weight 1 inside its
     * LinearLayout parent.
     */
    private void setWeightedHeight(TextView v, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.weight = 1;
        v.setLayoutParams(params);
    }

    /**
     * Releases any earlier player, then plays the file from its descriptor, with a synchronous
     * prepare. The stream is closed right after start, which MediaPlayer allows once setDataSource
     * has returned. On any failure, player ends up null and playing false.
     */
    private void startPlayback(File path,ImageButton b){
        if(player != null) {
            if(player.isPlaying()) player.stop();
            player.release();
        }
        player = new MediaPlayer();
        try (FileInputStream inputStream = new FileInputStream(path)) {
            FileDescriptor fileDescriptor = inputStream.getFD();
            player.setDataSource(fileDescriptor);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
            playing = false;
            return;
        }
        playing = true;
        // Uses b, the button that started this playback, to reset the icon, and clears
        // playingIndex so the next tap on that row starts over.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing=false;
                player = null;
                b.setImageResource(R.drawable.play);
                playingIndex=-1;
            }
        });
        // At this point playingButton still holds the previous row's button, so its icon returns
        // to play; togglePlayback then stores the new one.
        if(playingButton != null) playingButton.setImageResource(R.drawable.play);
    }

    /**
     * Passes the path in default shared preferences under "image_person_photo_path" rather than as
     * an Intent extra, so the receiving screen must read that key.
     */
    private void openPhoto(String path){
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
        sP.edit().putString("image_person_photo_path",path).apply();
        Intent show  = new Intent(this,PhotoView.class);
        startActivity(show);
    }

    /**
     * Fills both the read-only views and the edit fields, so either mode shows the same text.
     */
    private void setNoteTexts(String s1, String s2){
        TextView tV1 = (TextView) findViewById(R.id.header);
        tV1.setText(s1);
        TextView tV2 = (TextView) findViewById(R.id.content);
        tV2.setText(s2);

        AppCompatEditText e1 = (AppCompatEditText) findViewById(R.id.header_edittext);
        e1.setText(s1);
        AppCompatEditText e2 = (AppCompatEditText) findViewById(R.id.content_edittext);
        e2.setText(s2);
    }

    /**
     * Pulses the overlay through scales 1.5, 1.1, 1.3, 1.5, 1.2, 1.4 and 1.1. The X and Y sets use
     * the same durations, 200+160+80+80+120+80+120 = 840 ms, so they finish together. Only the X
     * set has a listener: when it ends, new sets replace the fields and the loop repeats while
     * animating is true.
     */
    private void startPulseAnimation(final View dialogView){
        animating=true;
        final ImageView overlay = (ImageView) dialogView.findViewById(R.id.record_button_animation);
        final ObjectAnimator a1 = ObjectAnimator.ofFloat(overlay, "scaleX",1.5f);
        final ObjectAnimator b1 = ObjectAnimator.ofFloat(overlay, "scaleY",1.5f);
        a1.setDuration(200);
        b1.setDuration(200);
        final ObjectAnimator a2 = ObjectAnimator.ofFloat(overlay, "scaleX",1.1f);
        final ObjectAnimator b2 = ObjectAnimator.ofFloat(overlay, "scaleY",1.1f);
        a2.setDuration(160);
        b2.setDuration(160);
        final ObjectAnimator a3 = ObjectAnimator.ofFloat(overlay, "scaleX",1.3f);
        final ObjectAnimator b3 = ObjectAnimator.ofFloat(overlay, "scaleY",1.3f);
        a3.setDuration(80);
        b3.setDuration(80);
        final ObjectAnimator a4 = ObjectAnimator.ofFloat(overlay, "scaleX",1.5f);
        final ObjectAnimator b4 = ObjectAnimator.ofFloat(overlay, "scaleY",1.5f);
        a4.setDuration(80);
        b4.setDuration(80);
        final ObjectAnimator a5 = ObjectAnimator.ofFloat(overlay, "scaleX",1.2f);
        final ObjectAnimator b5 = ObjectAnimator.ofFloat(overlay, "scaleY",1.2f);
        a5.setDuration(120);
        b5.setDuration(120);
        final ObjectAnimator a6 = ObjectAnimator.ofFloat(overlay, "scaleX",1.4f);
        final ObjectAnimator b6 = ObjectAnimator.ofFloat(overlay, "scaleY",1.4f);
        a6.setDuration(80);
        b6.setDuration(80);
        final ObjectAnimator a7 = ObjectAnimator.ofFloat(overlay, "scaleX",1.1f);
        final ObjectAnimator b7 = ObjectAnimator.ofFloat(overlay, "scaleY",1.1f);
        a7.setDuration(120);
        b7.setDuration(120);
        scaleXSet = new AnimatorSet();
        scaleYSet = new AnimatorSet();
        scaleXSet.playSequentially(a1,a2,a3,a4,a5,a6,a7);
        scaleYSet.playSequentially(b1,b2,b3,b4,b5,b6,b7);
        scaleXSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached after cancel, since AnimatorSet reports end on cancel; animating is
                // false by then, so the loop stops.
                if(animating) startPulseAnimation(dialogView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleXSet.start();
        scaleYSet.start();
    }

    /**
     * On confirmation, deletes the recording and rebuilds the list. Rebuilt rows start with their
     * delete buttons hidden, so they are shown again to stay in edit mode.
     */
    private void confirmDeleteRecord(final File recordLocation){
        String question = resources.getString(R.string.ask_delete_record);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        PermissionDialog question_dialog = new PermissionDialog(NoteView.this, question, yes, no, new Runnable() {
            @Override
            public void run() {
                recordLocation.delete();
                refreshRecordList();
                showRecordDeleteButtons();
            }
        });
        question_dialog.setAnimation(R.raw.trash);
        question_dialog.show();
    }

    private void showNotice(String ne) {
        MessageDialog dialog=new MessageDialog(this,ne);
        dialog.show();
    }

    /**
     * Counts whole seconds from its own start instant, then splits them with subtraction loops:
     * 3725 s becomes 62 min 5 s, then 1 h 2 min 5 s, shown as "01:02:05". It re-posts every 50 ms
     * on the Handler of the creating thread for as long as animating is true.
     */
    private void startTimer(View dialogView){
        final TimelyTimeView timer = (TimelyTimeView) dialogView.findViewById(R.id.time);
        final long startTime = Calendar.getInstance().getTimeInMillis();
        final Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                long time = (Calendar.getInstance().getTimeInMillis() - startTime)/1000;
                int minutes = 0;
                while(time >= 60){
                    time -= 60;
                    minutes++;
                }
                int hours = 0;
                while(minutes >= 60){
                    minutes -= 60;
                    hours++;
                }
                String currentTime = String.format("%02d:%02d:%02d", hours, minutes,time);
                timer.setTime(currentTime);
                if(animating)h.postDelayed(this,50);
            }
        });
    }

    /**
     * The RuntimeException that MediaRecorder.stop raises when almost no data was captured is
     * swallowed here. A take of 500 ms or less, measured from recordStartTime, gets a warning and
     * its file is deleted: a 300 ms press leaves nothing behind.
     */
    private void stopRecording(String tempPath){
        recording = false;
        if(recorder != null) {
            try {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            } catch (RuntimeException e){

            }
        }
        if(System.currentTimeMillis() - recordStartTime <= 500){
            Toasty.warning(this, resources.getString(R.string.too_short_record), Toast.LENGTH_SHORT,true).show();
            File f = new File(tempPath);
            if(f.exists()) f.delete();
        }
    }

    /**
     * Makes confirmed recordings permanent by removing "_temp" from the path, so "123_temp.3gpp"
     * becomes "123.3gpp". If that name is taken, the file gets the current millisecond count plus
     * ".3gpp" instead.
     */
    private void renameTempRecords(){
        File[] dir = getRecordDir().listFiles();
        if(dir != null){
            for(int i =0;i<dir.length;i++){
                if(dir[i].getName().contains("_temp")){
                    String temp = dir[i].getPath().replace("_temp","");
                    File newName = new File(temp);
                    if(newName.exists()) newName = new File(newName.getParent(),String.valueOf(System.currentTimeMillis()) + ".3gpp");
                    dir[i].renameTo(newName);
                }
            }
        }
    }

    /**
     * On confirmation, removes the note and its media, then reopens Notes and finishes this
     * screen, so back navigation does not return to the deleted note.
     */
    private void confirmDeleteNote(){
        String required = resources.getString(R.string.ask_delete_note);
        String yes = resources.getString(R.string.yes);
        String no = resources.getString(R.string.no);
        PermissionDialog dialog = new PermissionDialog(NoteView.this,required, yes, no, new Runnable() {
            @Override
            public void run() {
                deleteNote();
                Intent backToNotes = new Intent(NoteView.this,Notes.class);
                startActivity(backToNotes);
                finish();
            }
        });
        dialog.setAnimation(R.raw.trash);
        dialog.show();
    }

    /**
     * Starts a fresh deletion list, then reveals each tile's delete button. It relies on the
     * layout built by addPhotoView and loadImages: rows, then RelativeLayout tiles, with the
     * delete button as child 1.
     */
    private void showImageDeleteButtons() {
        deletedFiles = new Vector<>();
        LinearLayout layout = (LinearLayout) findViewById(R.id.image_layout);
        for(int c = 0;c < layout.getChildCount();c++){
            LinearLayout child = (LinearLayout) layout.getChildAt(c);
            for(int r = 0; r < child.getChildCount(); r++) {
                RelativeLayout rl = (RelativeLayout) child.getChildAt(r);
                View b = rl.getChildAt(1);
                b.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only RelativeLayout children are treated as record rows, so the separators between them are
     * skipped.
     */
    private void showRecordDeleteButtons(){
        LinearLayout l = (LinearLayout) findViewById(R.id.records_layout);
        for(int i = 0; i < l.getChildCount(); i++) {
            View v = l.getChildAt(i);
            if(v instanceof RelativeLayout) {
                ImageButton b = (ImageButton) v.findViewById(R.id.delete);
                b.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On API 23 and above, a missing WRITE_EXTERNAL_STORAGE grant triggers a request with code 13
     * and returns false. Older versions return true, since permissions there are granted at
     * install.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissionRequest=12;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
            return false;
        }
        return true;
    }

    /**
     * Discards photos added in an earlier session that was never saved, before loadImages builds
     * the tiles.
     */
    private void deleteTempImages(){
        File[] dir = getPhotoDir().listFiles();
        if(dir != null && dir.length != 0){
            for(int i = 0;i<dir.length;i++){
                if(dir[i].getName().contains("_temp")) dir[i].delete();
            }
        }
    }

    /**
     * Wraps the base context with the app locale before the activity uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = AppUtils.applyLocale(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Removes the note file plus its photo and record folders; both folder getters create the
     * folder first if it is missing.
     */
    private void deleteNote() {
        currentNoteFile().delete();
        AppUtils.deleteRecursively(getPhotoDir(),this);
        AppUtils.deleteRecursively(getRecordDir(),this);
    }

    /**
     * Resolves the open note from the path Notes stored in preferences; with no stored path, this
     * is a file named "NA" relative to the process directory.
     */
    private File currentNoteFile(){
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
        String location = sP.getString(Notes.lastNotePathKey, "NA");
        File currentFile = new File(location);
        return currentFile;
    }

    /**
     * Builds filesDir/notesPhoto/<note file name> and creates it on each call if absent, so
     * callers can always list it.
     */
    private File getPhotoDir(){
        String noteName = currentNoteFile().getName();
        File noteDir = new File(getFilesDir(),photoFolder + "/" + noteName);
        if (!noteDir.exists()) noteDir.mkdirs();
        return noteDir;
    }

    /**
     * Timestamped temp name in the record folder; the file itself is not created here.
     */
    private File newRecordFile(){
        File dir = getRecordDir();
        String name = String.valueOf(System.currentTimeMillis())  + "_temp.3gpp";
        return new File(dir,name);
    }

    private File getRecordDir(){
        String noteName = currentNoteFile().getName();
        File dir = new File(getFilesDir(), recordsFolder + "/" + noteName);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private boolean hasMicrophone() {
        PackageManager pmanager = this.getPackageManager();
        return pmanager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Guarded by playing, so a second pause while already paused does nothing.
     */
    private void pausePlayback(){
        if(playing) {
            player.pause();
            playing = false;
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult under code 456, which opens the record
     * dialog on grant.
     */
    private void requestMicrophonePermission(){
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, microphonePermissionRequest);
    }

    /**
     * Callers check that player is non-null before calling.
     */
    private void resumePlayback(){
        player.start();
        playing = true;
    }

    /**
     * Writes only while the edit fields are visible, that is in edit mode; otherwise nothing is
     * deleted, renamed or written.
     */
    private void saveNote() {
        if(findViewById(R.id.header_edittext).getVisibility() != View.GONE) {
            // Removed photos are deleted before temp photos are renamed, so a removed new photo is
            // never made permanent.
            for(int i =0;i<deletedFiles.size();i++) deletedFiles.get(i).delete();
            File noteFile = currentNoteFile();
            AppCompatEditText header = (AppCompatEditText) findViewById(R.id.header_edittext);
            AppCompatEditText content = (AppCompatEditText) findViewById(R.id.content_edittext);
            String headerText = header.getText().toString();
            String contentText = content.getText().toString();
            // Only spaces are stripped for this test, so text of spaces alone counts as empty and
            // is saved as the placeholder.
            if (headerText.replace(" ", "").length() == 0) headerText = Notes.headerPlaceholder;
            if (contentText.replace(" ", "").length() == 0)
                contentText = Notes.contentPlaceholder;
            Calendar calendar = Calendar.getInstance();
            // Builds day/month/year with two-digit day and month: day 5 of month index 2 gives
            // "05/03/" followed by the four-digit year.
            String currentDate = String.valueOf(calendar.get(Calendar.DATE)) + "/";
            if (calendar.get(Calendar.DATE) < 10) currentDate = "0" + currentDate;
            if (calendar.get(Calendar.MONTH) + 1 < 10)
                currentDate = currentDate + "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1);
            else
                currentDate = currentDate + String.valueOf(calendar.get(Calendar.MONTH) + 1);
            currentDate = currentDate + "/" + String.valueOf(calendar.get(Calendar.YEAR));
            // Any file in the photo folder marks the note as having an image, and temp names lose
            // "_temp", making newly added photos permanent.
            File[] imagesFiles = getPhotoDir().listFiles();
            boolean hasImage = false;
            if (imagesFiles != null && imagesFiles.length != 0) {
                for (int i = 0; i < imagesFiles.length; i++) {
                    if (imagesFiles[i] != null) {
                        if (imagesFiles[i].getName().contains("_temp")) {
                            File newFile = new File(imagesFiles[i].getPath().replace("_temp", ""));
                            imagesFiles[i].renameTo(newFile);
                        }
                        hasImage = true;
                    }
                }
            }
            // A note with photos but no typed text stores the no_text string as content; loadNote
            // turns it back into an empty field.
            if (hasImage) {
                if (contentText.equals(Notes.contentPlaceholder) && headerText.equals(Notes.headerPlaceholder))
                    contentText = resources.getString(R.string.no_text);
            }
            // Content may hold newlines, so the file can have more than three lines; loadNote
            // treats the first line as header, the last as date and everything between as content.
            String[] lines = {headerText, contentText, currentDate};
            if (!noteFile.exists()) {
                try {
                    noteFile.createNewFile();
                } catch (IOException ignored) {

                }
            }
            AppUtils.writeLines(lines, noteFile);
        }
    }

    /**
     * Colours the texts, hint and tint of the edit fields, the action bar, the background, the
     * title and the status bar from theme.
     */
    @SuppressLint("RestrictedApi")
    private void applyTheme(){
        ActionBar ab = getSupportActionBar();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);

        //TASK DESCRIPTION
        AppUtils.setTaskDescription(this,resources,theme);

        //APPLY STYLES TO TEXT
        TextView t1 = (TextView) findViewById(R.id.header);
        t1.setTextColor(theme.getTextColor());
        TextView t2 = (TextView) findViewById(R.id.content);
        t2.setTextColor(theme.getTextColor());
        AppCompatEditText e1 = (AppCompatEditText) findViewById(R.id.header_edittext);
        e1.setTextColor(theme.getTextColor());
        e1.setHintTextColor(theme.getDimTextColor());
        e1.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        AppUtils.setCursorColor(e1,theme.getTextColor());
        AppCompatEditText e2 = (AppCompatEditText) findViewById(R.id.content_edittext);
        e2.setTextColor(theme.getTextColor());
        e2.setHintTextColor(theme.getDimTextColor());
        e2.setSupportBackgroundTintList(ColorStateList.valueOf(theme.getTextColor()));
        AppUtils.setCursorColor(e2,theme.getTextColor());

        //HEADER COLOUR
        ColorDrawable colorDrawable = new ColorDrawable(theme.getHeaderColor());
        ab.setBackgroundDrawable(colorDrawable);

        //BACKGROUND
        layout.setBackgroundColor(theme.getBackgroundColor());

        //HEADER TEXT
        Spanned html = Html.fromHtml("<font color='#" + theme.getHexString() +"'>" + ab.getTitle() + "</font>");
        ab.setTitle(html);

        //STATUS BAR
        if(Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(theme.getStatusBarColor());
            }
        }

    }

    /**
     * Expects lines as header, content lines, then date. For ["H", "a", "b", date] it gives header
     * "H" and content "a\nb". With exactly two lines, the loop does not run and content stays
     * empty. Placeholder and no_text values become empty fields so the edit hints show.
     */
    private void loadNote(){
        deleteTempImages();
        String[] lines = AppUtils.readFileLines(currentNoteFile());
        String header = "";
        String content = "";
        if(lines.length != 0) {
            header = lines[0];
            if (lines[0].equals(Notes.headerPlaceholder)) header = "";
        }
        if(lines.length > 1){
            for(int i= 1; i < lines.length-1; i++){
                content = content + lines[i];
                if(i != lines.length-2) content = content + "\n";
            }
            if(content.equals(Notes.contentPlaceholder) || content.equals(resources.getString(R.string.no_text))) content = "";
        }
        setNoteTexts(header,content);
        loadImages();
        refreshRecordList();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A new note opens straight in edit mode with the content field focused; the options menu
        // may not exist yet, which changeToEditMode allows for.
        if(sharedPreferences.getString(Notes.isNewNoteKey,"no").equals("yes")) changeToEditMode(null);
    }

    /**
     * Adds a tile for each file in the photo folder that decodes as a bitmap; files that fail to
     * decode are deleted. Tiles open the photo when tapped, and their delete buttons stay
     * invisible until edit mode.
     */
    private void loadImages(){
        File dir = getPhotoDir();
        if(dir.exists() && dir.listFiles() != null) {
            final File[] files = dir.listFiles();
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.image_layout);
            for (int i = 0; i < files.length; i++) {
                final RelativeLayout rl = new RelativeLayout(this);
                final LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.setLayoutParams(rllp);
                Bitmap b =BitmapFactory.decodeFile(files[i].getPath());
                if(b != null) {
                    final ImageView photo = new ImageView(this);
                    photo.setClickable(true);
                    photo.setFocusable(true);
                    photo.setBackground(AppUtils.getSelectableBackground(this));
                    Bitmap croppedBitmap = AppUtils.cropToSquare(b);
                    int roundness = croppedBitmap.getWidth() / 10;
                    photo.setImageBitmap(AppUtils.makeRoundedBitmap(croppedBitmap, roundness));
                    croppedBitmap.recycle();
                    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
                    photo.setLayoutParams(lp);
                    final int position = i;
                    photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPhoto(files[position].getAbsolutePath());
                        }
                    });
                    final ImageView deleteButton = new ImageView(this);
                    deleteButton.setClickable(true);
                    deleteButton.setFocusable(true);
                    deleteButton.setBackground(AppUtils.getSelectableBackground(this));
                    deleteButton.setImageResource(R.drawable.delete);
                    // INVISIBLE rather than GONE; showImageDeleteButtons makes it visible.
                    deleteButton.setVisibility(View.INVISIBLE);
                    final RelativeLayout.LayoutParams drl = new RelativeLayout.LayoutParams(0, 0);
                    drl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    drl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    deleteButton.setPadding(0, 5, 0, 0);
                    deleteButton.setLayoutParams(drl);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Captures the array and position, so the marked file is the one this
                            // tile shows even after other tiles are removed.
                            deletedFiles.add(files[position]);
                            ((LinearLayout) rl.getParent()).removeView(rl);
                        }
                    });
                    final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (linearLayout.getMeasuredWidth() > 0) {
                                int size = linearLayout.getMeasuredWidth()/3;
                                drl.width=drl.height=size/4;
                                deleteButton.setLayoutParams(drl);
                                lp.height = size;
                                lp.width = size;
                                photo.setLayoutParams(lp);
                                rllp.width = size;
                                rllp.height = size;
                                rl.setLayoutParams(rllp);
                                linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    };
                    linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                    rl.addView(photo);
                    rl.addView(deleteButton);
                    LinearLayout ll_for_image = new LinearLayout(this);
                    ll_for_image.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll_for_image.setLayoutParams(mParam);
                    // Uses the same packing as addPhotoView: the first row with fewer than three
                    // tiles, otherwise a new row.
                    if (linearLayout.getChildCount() != 0) {
                        boolean added = false;
                        for (int c = 0; c < linearLayout.getChildCount(); c++) {
                            LinearLayout child = (LinearLayout) linearLayout.getChildAt(c);
                            if (child.getChildCount() < 3) {
                                child.addView(rl);
                                added = true;
                                break;
                            }
                        }
                        if (!added) {
                            ll_for_image.addView(rl);
                            linearLayout.addView(ll_for_image);
                        }
                    } else {
                        ll_for_image.addView(rl);
                        linearLayout.addView(ll_for_image);
                    }
                } else {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Relies on the order of items in the menu resource: 0 is save, 1 is delete, 2 is add image. A
     * new note hides add image; an existing note hides save and delete until changeToEditMode
     * shows them.
     */
    private void updateMenu() {
        MenuItem add_image = optionsMenu.getItem(2);
        MenuItem delete = optionsMenu.getItem(1);
        MenuItem save =optionsMenu.getItem(0);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPreferences.getString(Notes.isNewNoteKey,"no").equals("yes")){
            add_image.setVisible(false);
        } else{
            save.setVisible(false);
            delete.setVisible(false);
            save.getIcon().setColorFilter(null);
            save.getIcon().setColorFilter(null);
        }
    }

    /**
     * Header sizes use base 11 and content sizes base 10, matching the record labels, which also
     * use base 10.
     */
    private void applyTextSizes(){
        TextView tv = (TextView) findViewById(R.id.header);
        tv.setTextSize(AppUtils.getTextSizeSetting(this,11));
        TextView tc = (TextView) findViewById(R.id.content);
        tc.setTextSize(AppUtils.getTextSizeSetting(this,10));
        AppCompatEditText ev = (AppCompatEditText) findViewById(R.id.header_edittext);
        ev.setTextSize(AppUtils.getTextSizeSetting(this,11));
        AppCompatEditText ec = (AppCompatEditText) findViewById(R.id.content_edittext);
        ec.setTextSize(AppUtils.getTextSizeSetting(this,10));
    }

    /**
     * When the action bar height is known, the overflow and back icons are scaled to height by
     * height pixels. The back icon is rotated 180 degrees for right-to-left locales so it points
     * the right way.
     */
    private void setupToolbar() {
            //TOOLBAR
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            int height = AppUtils.getActionBarHeight(this);
            if(height != 0){
                Bitmap icon = AppUtils.loadBitmapFromDrawable(this,R.drawable.three_dots);
                Drawable mark = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, height, height, true));
                toolbar.setOverflowIcon(mark);
                Bitmap navIcon=AppUtils.loadBitmapFromDrawable(this,R.drawable.back);
                if(AppUtils.isRtlLocale(this)) navIcon=AppUtils.rotateBitmap(navIcon,180f);
                toolbar.setNavigationIcon(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(navIcon, height,height, true)));
            }
    }

    /**
     * Without a microphone, only a notice is shown. Otherwise the dialog records while the button
     * is held, and its OK or Cancel buttons decide whether the takes are kept.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showRecordDialog() {
        if(!hasMicrophone()) showNotice(resources.getString(R.string.microphone_unavailable));
        else {
            final LayoutInflater layoutInflater = getLayoutInflater();
            final View dialogView = layoutInflater.inflate(R.layout.dialog_record, null);

            AlertDialog.Builder rec_dialog = new AlertDialog.Builder(this);
            rec_dialog.setView(dialogView);
            final ImageButton recordButton = (ImageButton) dialogView.findViewById(R.id.record_button);
            final ImageView recordButtonPulse = (ImageView) dialogView.findViewById(R.id.record_button_animation);
            final ImageView space = (ImageView) dialogView.findViewById(R.id.space);
            final TimelyTimeView timelyTimeView = (TimelyTimeView) dialogView.findViewById(R.id.time);
            timelyTimeView.setTime("88:88:88");
            timelyTimeView.setTime("00:00:00");
            timelyTimeView.setTextColor(theme.getTextColor());
            // Fixed once per dialog opening; every take and every stop in this dialog uses this
            // one path.
            final String recordPath = newRecordFile().getPath();
            recordButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // started is local to each call and only set while handling ACTION_DOWN, so at
                    // ACTION_UP it is false. The stop then rests on elapsed time alone: a release
                    // within 500 ms leaves the recording running, and a later release stops it.
                    boolean started = false;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (recording) started = true;
                        else {
                            startRecording(dialogView, recordPath);
                        }
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && recording) {
                        if (started || (System.currentTimeMillis() - recordStartTime > 500)) {
                            resetRecordButton(dialogView);
                            stopRecording(recordPath);
                        }
                    }
                    // Returns false so the event is not consumed and the button keeps its normal
                    // touch handling.
                    return false;
                }
            });
            final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = timelyTimeView.getMeasuredHeight();
                    if (height > 0) {
                        // The button and its overlay share one size of 2.5 times the timer's
                        // height, with equal margins so the overlay sits over the button. For
                        // example, a 40 px timer gives 100 px squares inside a 200 px space.
                        int size = (int) (height * 2.5f);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
                        lp.setMargins(size / 2, size / 2, size / 2, 0);
                        recordButton.setLayoutParams(lp);
                        RelativeLayout.LayoutParams operlayout = new RelativeLayout.LayoutParams(size, size);
                        operlayout.setMargins(size / 2, size / 2, size / 2, 0);
                        recordButtonPulse.setLayoutParams(operlayout);
                        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(size*2, size*2);
                        space.setLayoutParams(lps);
                        timelyTimeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            };
            timelyTimeView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            // OK stops any running take, makes the temp recordings permanent, then rebuilds the
            // list with its delete buttons shown.
            rec_dialog.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (recording) {
                        resetRecordButton(dialogView);
                        stopRecording(recordPath);
                    }
                    renameTempRecords();
                    refreshRecordList();
                    showRecordDeleteButtons();
                    dialogInterface.cancel();
                }
            });
            // Cancel only stops the take; its temp file remains until the next refreshRecordList
            // deletes it.
            rec_dialog.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (recording) {
                        resetRecordButton(dialogView);
                        stopRecording(recordPath);
                    }
                    dialogInterface.cancel();
                }
            });
            final AlertDialog d = rec_dialog.create();
            // A touch outside does not close the dialog, so closing it goes through OK or Cancel,
            // which stop a running take.
            d.setCanceledOnTouchOutside(false);
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Window window = ((AlertDialog) dialogInterface).getWindow();
                    Drawable wb = resources.getDrawable(R.drawable.dialog_bg);
                    int color = theme.getBackgroundColor();
                    // Tints the dialog background drawable with the theme background colour using
                    // SRC_ATOP, so the drawable's shape is kept.
                    wb.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    window.setBackgroundDrawable(wb);
                    d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getDialogTextColor());
                    d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getDialogTextColor());
                }
            });
            d.show();
        }
    }

    /**
     * Offers camera or gallery; each choice starts its intent, then dismisses the chooser. The
     * window background is made transparent so only the inflated layout shows.
     */
    public void showImageChooser() {
        AlertDialog.Builder imageChooser = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_ask_photo_choose, null);
        imageChooser.setView(dialogView);
        ImageButton takePhoto = (ImageButton) dialogView.findViewById(R.id.camera);
        ImageButton pickPhoto = (ImageButton) dialogView.findViewById(R.id.gallery);
        dialogView.findViewById(R.id.camera).getBackground().setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);
        dialogView.findViewById(R.id.gallery).getBackground().setColorFilter(theme.getStatusBarColor(), PorterDuff.Mode.SRC_ATOP);
        pickPhoto.getDrawable().setColorFilter(null);
        final AlertDialog d = imageChooser.create();
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
                d.cancel();
            }
        });
        pickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto();
                d.cancel();
            }
        });
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = d.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * Swaps the read-only views for edit fields that carry the same text, and shows the save and
     * delete items and the image and record delete buttons. Public with a View parameter; a null
     * or non-header view focuses the content field, and the header view focuses the header field.
     */
    public void changeToEditMode(View v) {
        TextView header = (TextView) findViewById(R.id.header);
        header.setVisibility(View.GONE);
        AppCompatEditText headerfield = (AppCompatEditText) findViewById(R.id.header_edittext);
        headerfield.setVisibility(View.VISIBLE);
        headerfield.setText(header.getText().toString());
        TextView textView = (TextView) findViewById(R.id.content);
        textView.setVisibility(View.GONE);
        AppCompatEditText contentField = (AppCompatEditText) findViewById(R.id.content_edittext);
        contentField.setVisibility(View.VISIBLE);
        contentField.setText(textView.getText().toString());
        RelativeLayout clickableHeader = (RelativeLayout) findViewById(R.id.clickable_layout);
        clickableHeader.setClickable(false);
        View t1 = findViewById(R.id.textViewSeparator);
        t1.setVisibility(View.GONE);
        View t2 = findViewById(R.id.editTextSeparator);
        t2.setVisibility(View.VISIBLE);
        if(v != null) {
            if (v == findViewById(R.id.header)) {
                contentField = headerfield;
            }
        }
        contentField.setFocusableInTouchMode(true);
        contentField.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(contentField, InputMethodManager.SHOW_IMPLICIT);
        //SHOW SAVE AND DELETE BUTTONS
        if (optionsMenu != null) {
            MenuItem save = optionsMenu.getItem(0);
            save.setVisible(true);
            save.getIcon().setColorFilter(null);
            MenuItem delete=optionsMenu.getItem(1);
            delete.setVisible(true);
            delete.getIcon().setColorFilter(null);
        }
        showImageDeleteButtons();
        showRecordDeleteButtons();
    }

    /**
     * Handles gallery (11) and camera (12) results by saving the image as a temp PNG in the photo
     * folder and adding its tile. The name comes from the current time and is computed before the
     * request code is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File dir = getPhotoDir();
        File newFile = new File(dir, String.valueOf(Calendar.getInstance().getTimeInMillis()) + "_temp.png");
        if(requestCode == 11){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(photoSourceKey, String.valueOf(11)).apply();
            if(resultCode == RESULT_OK){
                Uri selectedImage = data.getData();
                try {
                    Bitmap photo;
                    // The stream is opened twice because the first decode consumes it, and the
                    // orientation fix needs a fresh stream.
                    try (InputStream inputStream = getContentResolver().openInputStream(selectedImage)) {
                        photo = BitmapFactory.decodeStream(inputStream);
                    }
                    if (photo == null) {
                        showNotice(resources.getString(R.string.error_gallery_pick));
                        return;
                    }
                    try (InputStream inputStream = getContentResolver().openInputStream(selectedImage)) {
                        photo=AppUtils.fixExifOrientation(photo,inputStream);
                    }
                    // Oversized images are scaled down keeping aspect: landscape or square images
                    // by 1920/width, portrait ones by 1080/height. For example 4000x3000 gives
                    // 0.48 and becomes 1920x1440, while 3000x4000 gives 0.27 and becomes 810x1080.
                    if(photo.getWidth() > 1920 || photo.getHeight() > 1080){
                        float scaleFactor = 1;
                        if(photo.getWidth() >= photo.getHeight()) scaleFactor = 1920f / photo.getWidth();
                        else if(photo.getWidth() < photo.getHeight()) scaleFactor = 1080f / photo.getHeight();
                        photo=Bitmap.createScaledBitmap(photo,Math.round(photo.getWidth()*scaleFactor),Math.round(photo.getHeight()*scaleFactor),false);
                        AppUtils.saveBitmapToFile(photo,newFile);
                    } else AppUtils.saveBitmapToFile(photo,newFile);
                    addPhotoView(photo, newFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else showNotice(resources.getString(R.string.error_gallery_pick));
        } else if(requestCode == Integer.valueOf(photoSourceKey)){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(photoSourceKey, String.valueOf(12)).apply();
            if (resultCode == RESULT_OK) {
                try {
                    // Loads the full image the camera wrote to cameraImageUri, then corrects its
                    // orientation from a separate stream of the same URI.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cameraImageUri);
                    try (InputStream exifStream = getContentResolver().openInputStream(cameraImageUri)) {
                        photo=AppUtils.fixExifOrientation(photo,exifStream);
                    }
                    if(photo.getWidth() > 1920 || photo.getHeight() > 1080){
                        float scaleFactor = 1;
                        if(photo.getWidth() >= photo.getHeight()) scaleFactor = 1920f / photo.getWidth();
                        else if(photo.getWidth() < photo.getHeight()) scaleFactor = 1080f / photo.getHeight();
                        photo=Bitmap.createScaledBitmap(photo,Math.round(photo.getWidth()*scaleFactor),Math.round(photo.getHeight()*scaleFactor),false);
                        AppUtils.saveBitmapToFile(photo,newFile);
                    } else AppUtils.saveBitmapToFile(photo,newFile);
                    addPhotoView(photo, newFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showNotice(resources.getString(R.string.error_camera_pick));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The player is stopped while playing and released whether playing or paused.
        if (player != null) {
            if (playing) player.stop();
            player.release();
        }
        // saveNote only writes in edit mode, so leaving the read-only view saves nothing.
        saveNote();
        Intent backToNotes = new Intent(this, Notes.class);
        startActivity(backToNotes);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: resources and theme are set before applyTheme and loadNote use them,
        // deletedFiles exists before any tile can be removed, and the title is cleared before
        // applyTheme wraps it in HTML.
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // This instance is released by startRecording before its first take, or by onDestroy.
        recorder = new MediaRecorder();
        AppUtils.applyLocale(this);
        setContentView(R.layout.activity_note_view);
        AppUtils.setupBackgroundAnimation(this);
        resources= AppUtils.getLocalizedResources(this);
        theme=new ThemeColors(this);
        deletedFiles = new Vector<>();
        setupToolbar();
        setTitle("");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putString(photoSourceKey,"null").apply();
        applyTheme();
        applyTextSizes();
        adManager = new AdManager(this);
        adManager.onLoginCount(false);
        loadNote();
        BackupManager backupManager=new BackupManager(this);
        backupManager.runAutoBackup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_view, menu);
        // Kept so updateMenu and changeToEditMode can show or hide items by index.
        optionsMenu=menu;
        updateMenu();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder and drops the reference, so a later release is not attempted on
        // it.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and the toolbar home button share one path: stop and release any player, save, then
        // return to Notes. Every branch returns true, including unknown items.
        Intent backToNotes = new Intent(this, Notes.class);
        switch (item.getItemId()) {
            case R.id.action_save:
            case android.R.id.home:
                if (player != null) {
                    if (playing) player.stop();
                    player.release();
                }
                saveNote();
                startActivity(backToNotes);
                finish();
                break;
            case R.id.action_add_image:
                showImageChooser();
                break;
            case R.id.action_record:
                // Without RECORD_AUDIO, the permission is requested and the dialog opens from the
                // result callback on grant.
                if (ContextCompat.checkSelfPermission(NoteView.this, Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestMicrophonePermission();
                } else {
                    showRecordDialog();
                }
                break;
            case R.id.action_delete:
                confirmDeleteNote();
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 456 opens the record dialog on grant; code 13 retries the camera only when
        // pendingPermissionRequest is 12. An empty result array is treated as a denial.
        if (requestCode == microphonePermissionRequest){
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                showNotice(resources.getString(R.string.microphone_permission_required));
            else showRecordDialog();
        } else if (requestCode == 13) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                showNotice(resources.getString(R.string.permission_required));
            else {
                if (pendingPermissionRequest == 12) takePhoto();
            }
        }
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
