/*
 * Base for the homework tests under Robolectric. Before each test it prepares preferences and a
 * mounted external storage, then offers steps that reach the homework screen from the schedule
 * screen through the navigation drawer and act on its pages, rows and dialogs. open() keeps the
 * started screen in hw, and the page, row and editor steps read through it, so they run only after
 * open() or after a test sets hw itself. After each click the main looper is idled, so a dialog or
 * activity started by the click can be read at once. Photo steps also wait on the screen's
 * background threads by polling thread state and the thumbnail strip.
 */
package com.jalrilio.school.homework;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.jalrilio.school.R;
import com.jalrilio.school.schedule.Schedule;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the homework screen reached as a user reaches it, and the steps a user takes on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeworkScreen {
    /**
     * Set per test: app and prefs in setUp, and hw by open() or by a test that builds the homework
     * screen from an intent.
     */
    Application app;
    SharedPreferences prefs;
    Homework hw;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so both values are stored before any activity is built.
        prefs.edit().putBoolean("is_on_boarding_completed", true).putLong("birthday_millis", 946684800000L).commit();
        // External storage as on a phone: mounted, with the public Pictures folder inside it.
        File sdcard = new File(app.getFilesDir().getParentFile(), "sdcard");
        new File(sdcard, Environment.DIRECTORY_PICTURES).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // The public directory is the sdcard root, so the Pictures folder made above is where the
        // public Pictures directory is looked up.
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted work such as showing a dialog has
        // finished before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T drawer(Activity screen, int itemId, Class<T> type) {
        // The screen's drawer listener is called directly with the menu item; the screen must
        // implement that listener or the cast fails.
        MenuItem item = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        ((NavigationView.OnNavigationItemSelectedListener) screen).onNavigationItemSelected(item);
        idle();
        return next(screen, type);
    }

    static <T extends Activity> T next(Activity screen, Class<T> type) {
        // The most recent started intent not yet taken; if nothing was started it is null and the
        // next line throws.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with that same intent, so
        // any extras it carries are read.
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    Homework open() {
        // A new schedule screen on each call, so a second open() gives a new homework screen over
        // the same stored data.
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        idle();
        hw = drawer(schedule, R.id.Homework, Homework.class);
        return hw;
    }

    /** The screen draws frames, so the pager's scroll runs to its end. */
    void frames() {
        // 60 steps of 16 ms move the clock about 960 ms, drawing the window into a small bitmap
        // after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            hw.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Options menu, "choose date", and the day set in the date picker. */
    void pickDate(int year, int month, int day) {
        shadowOf(hw).clickMenuItem(R.id.action_choose_date);
        idle();
        // Read through ShadowDialog directly because the date picker is not the androidx
        // AlertDialog that dialog() casts to.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so callers pass constants such as
        // Calendar.SEPTEMBER.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    View page() {
        ViewPager pager = hw.findViewById(R.id.pager);
        // Page 1 is the one the tests treat as the current day; after an arrow move it shows the
        // new date's tasks.
        return ((Homework.PagerAdapter) pager.getAdapter()).getPage(1);
    }

    ListView list() {
        return page().findViewById(R.id.listView);
    }

    View row(int i) {
        ListView list = list();
        // A new row view is built on each call with nothing to reuse, so it shows the data as it
        // is now; a row kept across steps would not update.
        return list.getAdapter().getView(i, null, list);
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // The dialog shown most recently; a step that opens a dialog must idle before this is
        // read.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    AlertDialog editor(String lesson, String text) {
        // The editor is filled but not confirmed, so a caller can add photos before saving.
        page().findViewById(R.id.fab_add).performClick();
        idle();
        AlertDialog editor = dialog();
        ((EditText) editor.findViewById(R.id.input_lesson)).setText(lesson);
        ((EditText) editor.findViewById(R.id.input_cab)).setText(text);
        return editor;
    }

    void addTask(String lesson, String text) {
        click(editor(lesson, text), DialogInterface.BUTTON_POSITIVE);
    }

    AlertDialog detail(int row) {
        // Tapping a row opens that task's detail dialog; the tests use its negative button as edit
        // and its neutral button as delete.
        row(row).performClick();
        idle();
        return dialog();
    }

    /** The editor's add-photo button is the last one in its photo strip; it opens the camera/gallery chooser. */
    LinearLayout choosePhotoSource(AlertDialog editor, int source) throws Exception {
        LinearLayout strip = editor.findViewById(R.id.scroll_view);
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        idle();
        dialog().findViewById(source).performClick();
        idle();
        // The user takes a moment to pick: by then the screen's thread that waits for the photo is waiting.
        for (int i = 0; i < 500 && !waiterIsWaiting(); i++) {
            Thread.sleep(10);
        }
        return strip;
    }

    static boolean waiterIsWaiting() {
        // Found by name among all live threads; it must be in WAITING state, not merely started.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("waiterThread") && thread.getState() == Thread.State.WAITING) return true;
        }
        return false;
    }

    static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A blank 40 by 30 bitmap written as PNG at quality 100, after making the parent folders;
        // the file is returned so calls can be nested.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The photo is saved and its thumbnail added by background threads of the screen. */
    static void awaitThumbnails(ViewGroup strip, int children) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each time so
        // thumbnails posted from background threads get added; the count must then match exactly.
        for (int i = 0; i < 500 && strip.getChildCount() < children; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(children, strip.getChildCount());
    }

    void pickFromGallery(AlertDialog editor) throws Exception {
        LinearLayout strip = choosePhotoSource(editor, R.id.gallery);
        // Counting first lets the wait work however many photos the editor already shows.
        int before = strip.getChildCount();
        Intent pick = shadowOf(hw).getNextStartedActivity();
        // The gallery choice must start an ACTION_PICK intent; the result sent back carries the
        // file's URI as its data.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = png(new File(app.getCacheDir(), "picked.png"));
        shadowOf(hw).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        awaitThumbnails(strip, before + 1);
    }

    File photoDir(String lesson) {
        // Needs a stored task for the current date, because the folder's date is read from the
        // first one; with none, get(0) throws.
        return new File(app.getFilesDir(), "homework/" + stored().get(0).getDate() + "/photos/" + lesson);
    }

    ArrayList<HomeworkEntry> stored() {
        // A new helper queried for the screen's static currentDate, so checks see what was saved,
        // not what the list shows.
        return new HomeworkDatabaseHelper(app).getItemsForDate(Homework.currentDate);
    }

    String text(AlertDialog d, int id) {
        // Same lookup as the view form above, for views inside a dialog.
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
