/*
 * Robolectric tests of the notes feature: the Notes list opened from the drawer, NoteView for one
 * note and PhotoView for a full-screen picture. newNote and save move between list and editor
 * through the fab and the save menu item. The assertions then read the files the app leaves
 * behind: one file per note under notes, with the header on line one and the text on line two.
 * Photos go under notesPhoto and recordings under notesRecords, each in a folder named after the
 * note's file. Outside results come from shadow APIs: cameraWrites serves a file for the capture
 * Uri, picture writes a red PNG to the cache dir, and ShadowMediaPlayer reports a fixed duration.
 * cameraWrites and picture are package-visible so BooksTest and PeopleTest reuse them.
 */
package com.jalrilio.school;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    @Test
    public void noteIsWrittenListedRenamedAndDeleted() {
        Notes notes = openNotes();
        NoteView view = newNote(notes, "Physics", "Read chapter 5");
        // The note file's name is chosen by the app, so the test takes the single file in notes
        // and reads its first two lines.
        notes = save(view);
        File[] files = notesDir(notes).listFiles();
        assertEquals(1, files.length);
        String[] lines = AppUtils.readFileLines(files[0]);
        assertEquals("Physics", lines[0]);
        assertEquals("Read chapter 5", lines[1]);
        assertEquals("Physics", rowTitle(notes));

        // Rename: open the note, tap its header, write another one and go back
        row(notes).performClick();
        view = AppFlow.next(notes, NoteView.class);
        // The header tap exposes header_edittext; going back is enough for the new header to reach
        // the list.
        view.findViewById(R.id.header).performClick();
        ((EditText) view.findViewById(R.id.header_edittext)).setText("Chemistry");
        view.onBackPressed();
        notes = AppFlow.next(view, Notes.class);
        assertEquals("Chemistry", rowTitle(notes));

        // Delete through the long-press menu
        row(notes).performLongClick();
        // The long-press menu's itemOne deletes the note once confirmed, leaving notes empty and
        // the empty view shown.
        clickItemOneAndConfirm();
        assertEquals(0, notesDir(notes).listFiles().length);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void photosComeFromCameraAndGalleryOpenFullScreenAndAreDeleted() throws Exception {
        // The note is saved once and reopened, so its file exists and can name the photo folder
        // below.
        Notes notes = save(newNote(openNotes(), "Trip", ""));
        row(notes).performClick();
        NoteView view = AppFlow.next(notes, NoteView.class);
        view.findViewById(R.id.content).performClick();
        // Write permission and a mounted external storage state are set before the camera flow.
        shadowOf(view.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Camera: the picture is written to the Uri the code passes as EXTRA_OUTPUT
        choosePhotoSource(view, R.id.camera);
        Intent capture = shadowOf(view).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result below carries a null Intent, so the picture must be read from the
        // EXTRA_OUTPUT Uri registered here.
        cameraWrites(view, capture, picture(view, "shot.png", 40, 30));
        shadowOf(view).receiveResult(capture, Activity.RESULT_OK, null);

        choosePhotoSource(view, R.id.gallery);
        Intent pick = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(view).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(view, "picked.png", 30, 40))));
        AppFlow.idle();
        LinearLayout images = view.findViewById(R.id.image_layout);
        // Both photos, one from the camera and one from the gallery, land in the first row of
        // image_layout.
        assertEquals(2, ((LinearLayout) images.getChildAt(0)).getChildCount());

        notes = save(view);
        // The photo folder is named after the note's file, and it holds two images once saved.
        File photoDir = new File(notes.getFilesDir(), "notesPhoto/" + notesDir(notes).listFiles()[0].getName());
        assertEquals(2, photoDir.list().length);
        row(notes).performClick();
        view = AppFlow.next(notes, NoteView.class);
        RelativeLayout tile = (RelativeLayout) ((LinearLayout) ((LinearLayout) view.findViewById(R.id.image_layout))
                .getChildAt(0)).getChildAt(0);
        // Each tile is a RelativeLayout whose child 0 opens the image in PhotoView and whose child
        // 1 is the delete button used in edit mode.
        tile.getChildAt(0).performClick();
        PhotoView photoView = AppFlow.next(view, PhotoView.class);
        // PhotoView receives its path through the image_person_photo_path key in the default
        // shared preferences, the same key PeopleTest reads.
        File shown = new File(PreferenceManager.getDefaultSharedPreferences(photoView)
                .getString("image_person_photo_path", ""));
        assertEquals(photoDir, shown.getParentFile());
        assertNotNull(((ImageView) photoView.findViewById(R.id.photo)).getDrawable());

        // Edit mode shows the delete buttons; the deletion happens on save
        view.findViewById(R.id.header).performClick();
        // In edit mode the first tile's delete button is tapped; its file stays until the save
        // that follows.
        tile.getChildAt(1).performClick();
        shadowOf(view).clickMenuItem(R.id.action_save);
        String[] left = photoDir.list();
        assertEquals(1, left.length);
        // One file remains and it is not the one shown full screen, so the first tile's photo is
        // the one removed.
        assertNotEquals(shown.getName(), left[0]);
    }

    @Test
    public void voiceNoteIsRecordedPlayedAndComesBackAfterRestart() throws Exception {
        NoteView view = newNote(openNotes(), "Voice", "");
        // Permission and the microphone feature are both set before recording is requested.
        shadowOf(view.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(view.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(view).clickMenuItem(R.id.action_record);
        AppFlow.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(R.id.record_button);
        // Touch-down on record_button starts recording, and the recorder's output path is read
        // through its shadow.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File output = new File(shadowOf(view.recorder).getOutputPath());
        // A recording made before the first save already goes into a folder named after the note's
        // file, so the new note has a file by now.
        assertEquals(new File(view.getFilesDir(), "notesRecords/" + notesDir(view).listFiles()[0].getName()),
                output.getParentFile());
        // What MediaRecorder writes (its stand-in writes nothing)
        Files.write(output.toPath(), new byte[] {1, 2, 3});
        // Recordings of 500 ms or less (wall clock) are not stopped by the release
        Thread.sleep(600);
        // Touch-up after the 600 ms sleep ends the recording.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppFlow.idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // After confirming, the folder holds only the output name with "_temp" removed; for
        // example r1_temp would be kept as r1.
        assertArrayEquals(new String[] {output.getName().replace("_temp", "")}, output.getParentFile().list());

        // Every source reports 1000 ms, so playback completes within the 2 s idled below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View record = ((LinearLayout) view.findViewById(R.id.records_layout)).getChildAt(0);
        assertEquals("Record 1", ((TextView) record.findViewById(R.id.name)).getText().toString());
        record.findViewById(R.id.play).performClick();
        // playing is true while the record plays and false once the 1000 ms have run out.
        assertTrue(view.playing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(view.playing);

        shadowOf(view).clickMenuItem(R.id.action_save);
        // A new list stands for a restart; the reopened note must list its one recording from
        // disk.
        Notes notes = openNotes();
        assertEquals("Voice", rowTitle(notes));
        row(notes).performClick();
        view = AppFlow.next(notes, NoteView.class);
        assertEquals(1, ((LinearLayout) view.findViewById(R.id.records_layout)).getChildCount());
    }

    @Test
    public void blankNotesAreDroppedAndLongNotesShortenedInTheList() {
        // A new note left without text
        newNote(openNotes(), "", "").onBackPressed();
        Notes notes = openNotes();
        assertEquals(0, notesDir(notes).listFiles().length);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.empty).getVisibility());

        notes = save(newNote(notes, "Poem", "one\ntwo\nthree\nfour\nfive"));
        // The list preview keeps the first three lines and appends "...", so the five-line text
        // shows as "one", "two", "three", then "...".
        assertEquals("one\ntwo\nthree\n...", ((TextView) row(notes).getChildAt(1)).getText().toString());
    }

    @Test
    public void attachmentsOfMissingNotesAreRemovedAtStart() throws Exception {
        // Only the kept note has a file; gone.txt matches no note, so its photo and record folders
        // are orphans.
        Notes notes = save(newNote(openNotes(), "Kept", "text"));
        String kept = notesDir(notes).listFiles()[0].getName();
        File keptPhotos = new File(notes.getFilesDir(), "notesPhoto/" + kept);
        File orphanPhotos = new File(notes.getFilesDir(), "notesPhoto/gone.txt");
        File orphanRecords = new File(notes.getFilesDir(), "notesRecords/gone.txt");
        for (File dir : new File[] {keptPhotos, orphanPhotos, orphanRecords}) {
            dir.mkdirs();
            Files.write(new File(dir, "1.png").toPath(), new byte[] {1});
        }
        // Opening the list again removes the orphan folders and keeps the one named after an
        // existing note.
        openNotes();
        assertTrue(new File(keptPhotos, "1.png").exists());
        assertFalse(orphanPhotos.exists());
        assertFalse(orphanRecords.exists());
    }

    /**
     * Each call rebuilds the path from a new schedule through the drawer over the same files dir.
     */
    private static Notes openNotes() {
        return AppFlow.openFromDrawer(AppFlow.startSchedule(), R.id.Notes, Notes.class);
    }

    /** Adds a note with the button and types its texts (a new note opens in edit mode). */
    private static NoteView newNote(Notes notes, String header, String content) {
        notes.findViewById(R.id.fab_add).performClick();
        NoteView view = AppFlow.next(notes, NoteView.class);
        ((EditText) view.findViewById(R.id.header_edittext)).setText(header);
        ((EditText) view.findViewById(R.id.content_edittext)).setText(content);
        return view;
    }

    private static Notes save(NoteView view) {
        // Saving through the menu returns to the Notes list.
        shadowOf(view).clickMenuItem(R.id.action_save);
        return AppFlow.next(view, Notes.class);
    }

    private static void choosePhotoSource(NoteView view, int button) {
        // The add-image menu item shows a source dialog, and button is its camera or gallery
        // entry.
        shadowOf(view).clickMenuItem(R.id.action_add_image);
        AppFlow.idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static void clickItemOneAndConfirm() {
        // Idles before reading the menu dialog and again before the confirmation alert.
        AppFlow.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.itemOne).performClick();
        AppFlow.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
    }

    private static File notesDir(Context context) {
        return new File(context.getFilesDir(), "notes");
    }

    private static LinearLayout row(Notes notes) {
        // The first row of scrollLayout: child 0 is the title and child 1 the preview.
        return (LinearLayout) ((LinearLayout) notes.findViewById(R.id.scrollLayout)).getChildAt(0);
    }

    private static String rowTitle(Notes notes) {
        return ((TextView) row(notes).getChildAt(0)).getText().toString();
    }

    /** Makes the camera's picture readable at the Uri the capture intent names as EXTRA_OUTPUT. */
    static void cameraWrites(Activity activity, Intent capture, File picture) {
        // The Uri the app put in EXTRA_OUTPUT gets a supplier, so each open of it yields a new
        // stream of the picture file.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try {
                return new FileInputStream(picture);
            } catch (IOException e) {
                // The supplier cannot throw a checked exception, so a file that cannot be opened
                // surfaces as a RuntimeException.
                throw new RuntimeException(e);
            }
        });
    }

    static File picture(Context context, String name, int width, int height) throws IOException {
        // A solid red ARGB_8888 bitmap is written as PNG, replacing any cache file of the same
        // name.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
