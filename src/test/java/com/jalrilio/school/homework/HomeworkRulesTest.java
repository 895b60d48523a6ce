/*
 * Checks the rules the homework screen keeps on refused input, merging tasks that share a lesson,
 * renumbering on delete, filtering, importing older file-based homework, and storing and cleaning
 * up photos. Each screen test reaches homework with open() and acts through its dialogs and views.
 * It then checks the database through stored() or a fresh HomeworkDatabaseHelper, and checks what
 * the list shows. Preferences and files are arranged before open(), because the screen reads them
 * when it is built. The renumbering test works on the database alone, with no screen.
 */
package com.jalrilio.school.homework;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the homework jobs rest on. */
public class HomeworkRulesTest extends HomeworkScreen {

    @Test
    public void aTaskNeedsALessonAndTheEditorComesBackWithWhatWasTyped() {
        open();
        // An empty lesson with text present must be refused before anything is written, leaving
        // zero stored rows.
        addTask("", "p. 5");
        assertEquals(0, stored().size());
        AlertDialog error = dialog();
        assertEquals("Please fill in the required fields", text(error, R.id.message));
        // Cancelling the error dialog brings the editor back: after idling, the latest dialog must
        // be the editor, still holding p. 5 in its text field.
        error.cancel();
        idle();
        AlertDialog again = dialog();
        assertEquals("p. 5", text(again, R.id.input_cab));
        addTask("Math", "");  // a lesson alone, with neither text nor photo, is refused too
        assertEquals(0, stored().size());
    }

    @Test
    public void lessonsWithAnApostropheAreFoundAgainToBeSupplemented() {
        open();
        addTask("Children's lit", "read");
        addTask("Children's lit", "write");
        // The second add for the same lesson opens a supplement dialog instead of saving. Its
        // positive button joins the texts with "; " into one row, so the apostrophe must not stop
        // the lookup from finding the first task.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        ArrayList<HomeworkEntry> items = stored();
        assertEquals(1, items.size());
        assertEquals("Children's lit", items.get(0).getLesson());
        assertEquals("read; write", items.get(0).getHomework());
        assertEquals("read; write", text(row(0), R.id.homework));
    }

    @Test
    public void editingATaskIntoAnotherTasksLessonMergesThem() {
        open();
        addTask("Math", "p. 5");
        addTask("Art", "draw");
        // Row 1 is Art, the second task added; the negative button of its detail dialog opens the
        // editor.
        click(detail(1), DialogInterface.BUTTON_NEGATIVE); // edit
        AlertDialog edit = dialog();
        ((EditText) edit.findViewById(R.id.input_lesson)).setText("Math");
        click(edit, DialogInterface.BUTTON_POSITIVE);
        // Renaming Art to Math collides with row 0, so saving asks to supplement; accepting leaves
        // one row, with the first task's text before the edited one's.
        click(dialog(), DialogInterface.BUTTON_POSITIVE); // supplement
        ArrayList<HomeworkEntry> items = stored();
        assertEquals(1, items.size());
        assertEquals("Math", items.get(0).getLesson());
        assertEquals("p. 5; draw", items.get(0).getHomework());
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void deletingATaskRenumbersTheRestOfItsDate() {
        // No screen here, so positions are given by hand: three tasks on one date at 0, 1 and 2,
        // and one on another date.
        HomeworkDatabaseHelper db = new HomeworkDatabaseHelper(app);
        db.addItem(new HomeworkEntry("2.8.2024", 0, "Math", "p. 5", false));
        db.addItem(new HomeworkEntry("2.8.2024", 1, "Art", "draw", true));
        db.addItem(new HomeworkEntry("2.8.2024", 2, "Music", "sing", false));
        db.addItem(new HomeworkEntry("3.8.2024", 0, "Math", "p. 6", false));
        // Deleting position 0 must shift Art from 1 to 0 and Music from 2 to 1, keep Art's done
        // mark, and leave the other date's row alone.
        db.deleteItem(new HomeworkEntry("2.8.2024", 0, "Math", "p. 5", false));
        ArrayList<HomeworkEntry> left = db.getItemsForDate("2.8.2024");
        assertEquals(2, left.size());
        assertEquals(new HomeworkEntry("2.8.2024", 0, "Art", "draw", true), left.get(0));
        assertEquals(new HomeworkEntry("2.8.2024", 1, "Music", "sing", false), left.get(1));
        assertEquals(1, db.getItemsForDate("3.8.2024").size());
    }

    @Test
    public void filterUndoneOnADayWithOnlyDoneTasksSaysSo() {
        open();
        addTask("Math", "p. 5");
        // A long press marks the only task done, so an undone filter leaves nothing to show.
        row(0).performLongClick();
        idle();
        shadowOf(hw).clickMenuItem(R.id.action_filter);
        idle();
        AlertDialog filter = dialog();
        ((RadioButton) filter.findViewById(R.id.button_undone)).setChecked(true);
        click(filter, DialogInterface.BUTTON_POSITIVE);
        // Undone is stored as 3 under filterHM, next to 2 for done in HomeworkTest.
        assertEquals(3, prefs.getInt("filterHM", 0));
        // A row hidden by the filter is still built but has no lesson view, so the check is for
        // null.
        assertNull(row(0).findViewById(R.id.lesson));
        assertEquals("No unfinished tasks", text(page(), R.id.empty));
    }

    @Test
    public void oldFileHomeworkIsImportedOnceWithItsDoneMarks() throws Exception {
        Calendar today = Calendar.getInstance();
        // The key is AppUtils.formatDayMonth plus the year, the same key the database is queried
        // with below.
        String key = AppUtils.formatDayMonth(today) + "." + today.get(Calendar.YEAR);
        // The old lesson file alternates a lesson line and its homework line, so this text holds
        // two tasks: Math with p. 5 and Art with draw.
        write(AppUtils.getLessonFile(app, key), "Math\np. 5\nArt\ndraw\n");
        // The done list names Art, so only Art is imported as done; this file is keyed by day and
        // month without the year.
        write(new File(app.getFilesDir(), "DoneHomework/" + AppUtils.formatDayMonth(today)), "Art\n");
        open();
        ArrayList<HomeworkEntry> items = new HomeworkDatabaseHelper(app).getItemsForDate(key);
        assertEquals(2, items.size());
        assertEquals(new HomeworkEntry(key, 0, "Math", "p. 5", false), items.get(0));
        assertEquals(new HomeworkEntry(key, 1, "Art", "draw", true), items.get(1));
        // The lesson file is removed after the import, and the second open must still find two
        // rows, not four.
        assertFalse(AppUtils.getLessonFile(app, key).exists());
        open();
        assertEquals(2, new HomeworkDatabaseHelper(app).getItemsForDate(key).size());
    }

    /**
     * Makes the parent folders first; FileWriter replaces any earlier content and uses the
     * platform's default charset.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    @Test
    public void afterTwoWeeksPhotosOlderThanTwoWeeksAreDeletedOnceAllowed() {
        // The L on the last factor makes the multiplication by 1000 happen in long, and 20 * day
        // stays long too.
        long day = 24 * 60 * 60 * 1000L;
        // First launch is set 20 days back, past the two-week mark, so opening homework asks
        // whether to delete old photos.
        prefs.edit().putLong("homeworkFirstLaunch", System.currentTimeMillis() - 20 * day).commit();
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DATE, -30);
        // Folders follow homework/<day-month>.<year>/photos/<lesson>: one for 30 days back, past
        // the two-week limit, and one for today, which must survive.
        File oldPhotos = new File(app.getFilesDir(), "homework/" + AppUtils.formatDayMonth(old) + "." + old.get(Calendar.YEAR) + "/photos/Math");
        File newPhotos = new File(app.getFilesDir(), "homework/" + AppUtils.formatDayMonth(Calendar.getInstance()) + "." + Calendar.getInstance().get(Calendar.YEAR) + "/photos/Math");
        oldPhotos.mkdirs();
        newPhotos.mkdirs();
        open();
        click(dialog(), DialogInterface.BUTTON_POSITIVE); // "delete old homework images?" yes
        assertFalse(oldPhotos.exists());
        assertTrue(newPhotos.exists());
        // The yes answer is also remembered under deleteHomeworkPhotos.
        assertTrue(prefs.getBoolean("deleteHomeworkPhotos", false));
    }

    @Test
    public void aLessonWithASlashKeepsItsPhotosApartFromTheLessonBeforeTheSlash() throws Exception {
        open();
        AlertDialog editor = editor("Math/Algebra", "p. 5");
        pickFromGallery(editor);
        click(editor, DialogInterface.BUTTON_POSITIVE);
        addTask("Math", "p. 6");
        // Row 1 is the plain Math task. Deleting it with its photos must leave the other lesson's
        // folder, named Math,Algebra, with its one photo.
        click(detail(1), DialogInterface.BUTTON_NEUTRAL); // delete "Math"
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, photoDir("Math,Algebra").list().length);
    }

    @Test
    public void aReturningUserOpensHomeworkWithItsBannerAd() {
        // With a login count of 10 the layout must hold the ad view, and adding a task must still
        // reach the database.
        prefs.edit().putInt("loginCount", 10).commit();
        open();
        assertNotNull(hw.findViewById(R.id.adView));
        addTask("Math", "p. 5");
        assertEquals(1, stored().size());
    }

    @Test
    public void aGalleryPhotoIsTurnedUprightByItsExifOrientation() throws Exception {
        open();
        AlertDialog editor = editor("Math", "p. 5");
        LinearLayout strip = choosePhotoSource(editor, R.id.gallery);
        Intent pick = shadowOf(hw).getNextStartedActivity();
        File photo = new File(app.getCacheDir(), "portrait.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 JPEG, which is then tagged in its EXIF data as rotated 90 degrees.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(hw).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Two children: the new thumbnail and the add-photo button.
        awaitThumbnails(strip, 2);
        click(editor, DialogInterface.BUTTON_POSITIVE);
        Bitmap saved = BitmapFactory.decodeFile(photoDir("Math").listFiles()[0].getPath());
        // Turning it upright by 90 degrees swaps the sides, so 40 wide by 30 high becomes 30 wide
        // by 40 high.
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }
}
