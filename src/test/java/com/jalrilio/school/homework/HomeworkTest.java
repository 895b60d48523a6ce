/*
 * Checks the main homework jobs end to end under Robolectric. Tests start from the schedule screen
 * or from another way in: Books, the homework notification or the homework widget. Each test acts
 * only through views, menus and dialogs, using the steps inherited from HomeworkScreen. It then
 * checks saved rows through stored() and the shown list through row() and page(). Photo tests feed
 * a gallery or camera result into the editor and wait for its thumbnail before saving, because the
 * screen handles the picture on background threads.
 */
package com.jalrilio.school.homework;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.Books;
import com.jalrilio.school.PhotoView;
import com.jalrilio.school.R;
import com.jalrilio.school.homework.f.HomeworkWidgetProvider;
import com.jalrilio.school.notifications.HomeworkNotificationReceiver;
import com.jalrilio.school.customViews.RtlViewPager;
import com.jalrilio.school.schedule.Schedule;
import com.jalrilio.school.schedule.ScheduleHelper;
import com.jalrilio.school.schedule.ScheduleItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the homework screen, each from the program's start, driven through its views and dialogs. */
public class HomeworkTest extends HomeworkScreen {

    @Test
    public void writeHomeworkForTheDateAndLesson() {
        open();
        addTask("Math", "p. 5");
        ArrayList<HomeworkEntry> items = stored();
        assertEquals(1, items.size());
        // The date key is day.month.year with Calendar's zero-based month, so 2 September 2024 is
        // stored as 2.8.2024.
        assertEquals(Homework.currentDate.get(Calendar.DATE) + "." + Homework.currentDate.get(Calendar.MONTH) + "." + Homework.currentDate.get(Calendar.YEAR), items.get(0).getDate());
        assertEquals("Math", text(row(0), R.id.lesson));
        assertEquals("p. 5", text(row(0), R.id.homework));
        // With a task present the empty message is blank and the list has no footer.
        assertEquals("", text(page(), R.id.empty));
        assertEquals(0, list().getFooterViewsCount());
    }

    @Test
    public void markDoneByLongPressAndUndoneInTheTaskDialog() {
        open();
        addTask("Math", "p. 5");
        row(0).performLongClick();
        idle();
        assertTrue(stored().get(0).isDone());
        // The done image is fully opaque when the task is done and fully transparent when it is
        // not.
        assertEquals(1f, row(0).findViewById(R.id.doneImage).getAlpha(), 0);
        // The add_homework button in the task's detail dialog turns the done mark back off.
        detail(0).findViewById(R.id.add_homework).performClick();
        idle();
        assertFalse(stored().get(0).isDone());
        assertEquals(0f, row(0).findViewById(R.id.doneImage).getAlpha(), 0);
    }

    @Test
    public void aSecondTaskForTheSameLessonSupplementsTheFirst() {
        open();
        addTask("Math", "p. 5");
        addTask("Math", "ex. 3");
        AlertDialog supplement = dialog();
        // Before confirming, the supplement dialog already shows both texts joined with "; ".
        assertEquals("p. 5; ex. 3", text(supplement, R.id.input_cab));
        click(supplement, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stored().size());
        assertEquals("p. 5; ex. 3", stored().get(0).getHomework());
        // The list must hold one row after merging, not two.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("p. 5; ex. 3", text(row(0), R.id.homework));
    }

    @Test
    public void filterShowsOnlyDoneTasks() {
        open();
        addTask("Math", "p. 5");
        addTask("Art", "draw");
        // Only Art, the second task, is marked done.
        row(1).performLongClick();
        idle();
        shadowOf(hw).clickMenuItem(R.id.action_filter);
        idle();
        AlertDialog filter = dialog();
        assertTrue(((RadioButton) filter.findViewById(R.id.button_no_filter)).isChecked());
        ((RadioButton) filter.findViewById(R.id.button_done)).setChecked(true);
        click(filter, DialogInterface.BUTTON_POSITIVE);
        // Done is stored as 2 under filterHM.
        assertEquals(2, prefs.getInt("filterHM", 0));
        // Math is undone, so its row is built without a lesson view, while Art's row keeps its
        // lesson.
        assertNull(row(0).findViewById(R.id.lesson));
        assertEquals("Art", text(row(1), R.id.lesson));
    }

    @Test
    public void photoFromTheGalleryMakesAPhotoOnlyTask() throws Exception {
        open();
        // Empty text, so the picked photo alone must make the task valid.
        AlertDialog editor = editor("Math", "");
        pickFromGallery(editor);
        click(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stored().size());
        // A task with only a photo is listed with the word Photo in place of text.
        assertEquals("Photo", text(row(0), R.id.homework));
        String[] photos = photoDir("Math").list();
        assertEquals(1, photos.length);
        // Exactly one file is kept for the lesson, and its name must not contain _temp; the name
        // doubles as the failure message.
        assertFalse(photos[0], photos[0].contains("_temp"));
    }

    @Test
    public void photoFromTheCameraThroughTheFileProvider() throws Exception {
        open();
        AlertDialog editor = editor("Math", "p. 5");
        LinearLayout strip = choosePhotoSource(editor, R.id.camera);
        // The storage permission is asked first; the user grants it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(hw).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting alone does not call back the activity, so its result method is called directly
        // with the request code it asked with.
        hw.onRequestPermissionsResult(shadowOf(hw).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(hw).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content URI from the app's file provider, under its pictures path, not
        // a file URI.
        assertEquals("content://com.jalrilio.school.fileprovider/pictures/temp_photo_from_camera.png", output.toString());
        // The camera app writes its picture to the file behind that address.
        png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp_photo_from_camera.png"));
        // The result carries no data, so the picture must be read from the file the screen named.
        shadowOf(hw).receiveResult(camera, Activity.RESULT_OK, null);
        // Two children: the new thumbnail and the add-photo button.
        awaitThumbnails(strip, 2);
        click(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, photoDir("Math").list().length);
    }

    @Test
    public void aDismissedPhotoChooserLeavesNoThreadWaitingForAPhoto() throws Exception {
        open();
        // Counted first, so waiter threads already alive do not affect the final comparison.
        int before = waiters();
        AlertDialog editor = editor("Math", "p. 5");
        LinearLayout strip = editor.findViewById(R.id.scroll_view);
        // Opens the photo-source chooser and cancels it without choosing a source.
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        idle();
        dialog().cancel();
        idle();
        pickFromGallery(editor);
        // Waits up to about 5 seconds; a thread left behind by the cancelled chooser would keep
        // the count above the one taken before.
        for (int i = 0; i < 500 && waiters() > before; i++) {
            Thread.sleep(10);
        }
        assertEquals(before, waiters());
    }

    /**
     * Counts live threads named waiterThread, whether waiting or not.
     */
    private static int waiters() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("waiterThread") && thread.isAlive()) count++;
        }
        return count;
    }

    @Test
    public void aPhotoOpensFullScreenAndIsDeletedInTheEditor() throws Exception {
        open();
        AlertDialog editor = editor("Math", "p. 5");
        pickFromGallery(editor);
        click(editor, DialogInterface.BUTTON_POSITIVE);
        AlertDialog detail = detail(0);
        // The first child of the detail dialog's photo row is the thumbnail group; its first child
        // opens the photo.
        ViewGroup thumbnail = (ViewGroup) ((LinearLayout) detail.findViewById(R.id.scroll_layout)).getChildAt(0);
        thumbnail.getChildAt(0).performClick();
        idle();
        // The tap must start PhotoView, which must then show a drawable.
        PhotoView photoView = next(hw, PhotoView.class);
        assertNotNull(((ImageView) photoView.findViewById(R.id.photo)).getDrawable());

        // The detail dialog is still the one read earlier; its negative button opens the editor.
        click(detail, DialogInterface.BUTTON_NEGATIVE); // edit
        AlertDialog edit = dialog();
        ViewGroup photo = (ViewGroup) ((LinearLayout) edit.findViewById(R.id.scroll_view)).getChildAt(0);
        photo.getChildAt(1).performClick(); // its delete button
        idle();
        // Saving after the delete must remove the file from the lesson's folder and keep the text.
        click(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, photoDir("Math").list().length);
        assertEquals("p. 5", stored().get(0).getHomework());
    }

    @Test
    public void deleteATaskWithItsPhotos() throws Exception {
        open();
        AlertDialog editor = editor("Math", "p. 5");
        pickFromGallery(editor);
        click(editor, DialogInterface.BUTTON_POSITIVE);
        // Resolved before the delete, because photoDir reads the date from the first stored task
        // and none is left afterwards.
        File photos = photoDir("Math");
        click(detail(0), DialogInterface.BUTTON_NEUTRAL);
        click(dialog(), DialogInterface.BUTTON_POSITIVE); // "yes" in the confirmation
        assertEquals(0, stored().size());
        assertFalse(photos.exists());
        // Footers are subtracted, so only task rows are counted.
        assertEquals(0, list().getAdapter().getCount() - list().getFooterViewsCount());
        assertEquals("Tap + to add", text(page(), R.id.empty));
    }

    @Test
    public void theDayPagerMovesBetweenDates() {
        open();
        // A copy of the starting date, since currentDate changes as the pager moves.
        Calendar day = (Calendar) Homework.currentDate.clone();
        addTask("Math", "p. 5");
        // The right arrow moves one day on; frames() lets the pager's scroll finish.
        hw.findViewById(R.id.button_right).performClick();
        frames();
        day.add(Calendar.DATE, 1);
        assertEquals(day.get(Calendar.DATE), Homework.currentDate.get(Calendar.DATE));
        // The header shows the day and the two-digit month counted from one, for example 2.09 for
        // 2 September.
        assertEquals(day.get(Calendar.DATE) + "." + String.format("%02d", day.get(Calendar.MONTH) + 1), text(hw.findViewById(R.id.header_layout), R.id.date));
        assertEquals("Tap + to add", text(page(), R.id.empty));
        // Back to the first day, whose task must show again.
        hw.findViewById(R.id.button_left).performClick();
        frames();
        assertEquals("Math", text(row(0), R.id.lesson));
    }

    @Test
    public void theDatePickerJumpsToADate() {
        open();
        pickDate(2024, Calendar.SEPTEMBER, 2);
        assertEquals("2.09", text(hw.findViewById(R.id.header_layout), R.id.date));
        // The header also names the weekday of the picked date, Monday here.
        assertEquals("Monday", text(hw.findViewById(R.id.header_layout), R.id.day));
        addTask("Math", "p. 5");
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.SEPTEMBER, 2);
        // The task is saved under the picked date, read here through the Calendar form of the
        // lookup.
        assertEquals(1, new HomeworkDatabaseHelper(app).getItemsForDate(date).size());
    }

    @Test
    public void tasksComeBackAfterARestart() {
        open();
        addTask("Math", "p. 5");
        // Marked done before the restart, so the mark must survive as well.
        row(0).performLongClick();
        idle();
        // A second open builds new screens over the same database.
        open();
        assertEquals("Math", text(row(0), R.id.lesson));
        assertEquals(1f, row(0).findViewById(R.id.doneImage).getAlpha(), 0);
    }

    // ---- the other ways in ----

    @Test
    public void homeworkGivenToALessonInScheduleShowsOnItsDate() {
        // Preferences the schedule screen reads are preset in both the default store and the store
        // named preferences.
        prefs.edit().putBoolean("askFirstDay", true).putBoolean("askWeeks", true).putBoolean("askDays", true)
                .putString("days", "23456").commit();
        app.getSharedPreferences("preferences", 0).edit().putString("days", "23456").commit();
        ScheduleHelper store = new ScheduleHelper(app);
        // One lesson, Math, is put in the schedule store before the schedule screen is built.
        store.getDayLessons(1, 2).insertItem(new ScheduleItem(0, "Math", "12", false, false));
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        idle();
        RtlViewPager pager = schedule.findViewById(R.id.myViewPager);
        // The pager goes to the position of 2 within the selected days; the loop then finds, among
        // the pages it holds, the one labelled with Monday's name.
        pager.setCurrentItem(store.getSelectedDays().indexOf("2"), false);
        idle();
        View monday = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.day).equals(AppUtils.getDayName(Calendar.MONDAY, app))) monday = pager.getChildAt(i);
        }
        ((ViewGroup) monday.findViewById(R.id.scrollContainer)).getChildAt(0).performLongClick();
        idle();
        dialog().findViewById(R.id.itemThree).performClick(); // the lesson's "add homework"
        idle();
        ((LinearLayout) dialog().findViewById(R.id.scrollLayout)).getChildAt(0).performClick(); // its next date
        idle();
        AlertDialog task = dialog();
        ((EditText) task.findViewById(R.id.input_lesson)).setText("Exercise 5");
        click(task, DialogInterface.BUTTON_POSITIVE);

        hw = drawer(schedule, R.id.Homework, Homework.class);
        Calendar next = Calendar.getInstance();
        while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) next.add(Calendar.DATE, 1);
        pickDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE));
        assertEquals("Math", text(row(0), R.id.lesson));
        assertEquals("Exercise 5", text(row(0), R.id.homework));
    }

    @Test
    public void openedFromBooks() {
        Schedule schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        idle();
        // Homework is reached through the Books screen's own drawer.
        Books books = drawer(schedule, R.id.Books, Books.class);
        hw = drawer(books, R.id.Homework, Homework.class);
        assertNotNull(page().findViewById(R.id.listView));
    }

    @Test
    public void openedFromTheHomeworkNotification() {
        // The receiver is called directly with an empty intent; the test then expects notification
        // 2056, whose tap intent must open Homework.
        new HomeworkNotificationReceiver().onReceive(app, new Intent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2056);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Homework.class.getName(), tap.getComponent().getClassName());
        hw = Robolectric.buildActivity(Homework.class, tap).setup().get();
        idle();
        addTask("Math", "p. 5");
        assertEquals(1, stored().size());
    }

    @Test
    public void openedFromTheHomeworkWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // A widget with the homework layout is created, and a click on its header background must
        // make the application start Homework.
        int id = shadowOf(manager).createWidget(HomeworkWidgetProvider.class, R.layout.widget_homework);
        shadowOf(manager).getViewFor(id).findViewById(R.id.header_background).performClick();
        idle();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Homework.class.getName(), tap.getComponent().getClassName());
        hw = Robolectric.buildActivity(Homework.class, tap).setup().get();
        idle();
        // The day page must be built with its task list.
        assertNotNull(page().findViewById(R.id.listView));
    }
}
