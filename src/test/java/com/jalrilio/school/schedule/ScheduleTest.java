/*
 * Drives the schedule screen through its own views, option items and dialogs, then checks both the
 * lesson stores and what the pages show. seed() writes lessons before start(), which keeps the new
 * activity in the schedule field; pageAt() and page() make a day current and return its visible
 * page, and lessonsOn() and row() read its rows. dialog() and click() act on the latest dialog,
 * and menu() calls the options handler with a bare item id, so most tests open a dialog, press a
 * button, idle, and then read the next latest dialog that the button opened. Unless a test changes
 * them, Monday to Friday are active and week 1 is shown.
 */
package com.jalrilio.school.schedule;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalrilio.school.AppFlow;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.IconResolver;
import com.jalrilio.school.R;
import com.jalrilio.school.customViews.RtlViewPager;
import com.jalrilio.school.homework.HomeworkDatabaseHelper;
import com.jalrilio.school.homework.HomeworkEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the schedule screen, driven through its own views, menu and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    Application app;
    SharedPreferences prefs;
    ScheduleHelper store;
    Schedule schedule;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AppFlow.answeredFirstStart();
        store = new ScheduleHelper(app);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Kept in the field so pageAt, menu and the tests reach the current activity; a second call
     * replaces it with a fresh start on the same stored data.
     */
    Schedule start() {
        schedule = Robolectric.buildActivity(Schedule.class).setup().get();
        idle();
        return schedule;
    }

    /**
     * Takes pairs of name and room; the id 0 passed is replaced by the store, which numbers plain
     * lessons 1, 2, 3 in order; an odd count of arguments throws on the last name.
     */
    void seed(int week, int day, String... lessonsAndRooms) {
        for (int i = 0; i < lessonsAndRooms.length; i += 2) {
            store.getDayLessons(week, day).insertItem(new ScheduleItem(0, lessonsAndRooms[i], lessonsAndRooms[i + 1], false, false));
        }
    }

    /** The pager page at the given position, made current. */
    View pageAt(int index) {
        RtlViewPager pager = schedule.findViewById(R.id.myViewPager);
        // Without smooth scrolling the offset is final once idle returns, so the visible child is
        // the one whose left edge equals scrollX.
        pager.setCurrentItem(index, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page at " + index);
    }

    static String titleOf(View page) {
        return ((TextView) page.findViewById(R.id.day)).getText().toString();
    }

    /** The pager page of the given day (Calendar number), made current. */
    View page(int day) {
        // The position is the day's place in the active days: with "23456", Monday (2) is page 0
        // and Wednesday (4) page 2; the title check fails the test if the day is not active.
        View page = pageAt(store.getSelectedDays().indexOf(String.valueOf(day)));
        assertEquals(AppUtils.getDayName(day, app), titleOf(page));
        return page;
    }

    /** Lesson names shown on the rows of a page. */
    static ArrayList<String> lessonsOn(View page) {
        // Each row's lessonLayout wraps a background group, and every TextView child of it adds a
        // name, in row order.
        ArrayList<String> names = new ArrayList<>();
        ViewGroup rows = page.findViewById(R.id.scrollContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup lessonLayout = rows.getChildAt(i).findViewById(R.id.lessonLayout);
            ViewGroup background = (ViewGroup) lessonLayout.getChildAt(0);
            for (int j = 0; j < background.getChildCount(); j++) {
                if (background.getChildAt(j) instanceof TextView) names.add(((TextView) background.getChildAt(j)).getText().toString());
            }
        }
        return names;
    }

    static View row(View page, int index) {
        return ((ViewGroup) page.findViewById(R.id.scrollContainer)).getChildAt(index);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Draining the looper after the press leaves any dialog the button opens as the latest one.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    void menu(int id) {
        // RoboMenuItem carries only the id, which is all the handler reads here.
        schedule.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    @Test
    public void addLessonWithSuggestionIconAndZeroLessonSurvivesRestart() throws Exception {
        start();
        page(2).findViewById(R.id.fab_add).performClick();
        idle();
        AlertDialog editor = dialog();
        AutoCompleteTextView name = editor.findViewById(R.id.input_lesson);
        ArrayList<String> suggestions = new ArrayList<>();
        for (int i = 0; i < name.getAdapter().getCount(); i++) suggestions.add((String) name.getAdapter().getItem(i));
        // The name field suggests "Mathematics" although no lesson is stored yet.
        assertTrue(suggestions.contains("Mathematics"));
        name.setText("Physics");
        ((EditText) editor.findViewById(R.id.input_cab)).setText("101");
        ((AppCompatCheckBox) editor.findViewById(R.id.zeroLesson)).setChecked(true);

        // Tapping the icon opens a separate chooser dialog over the editor; the test waits 300 ms
        // before and after picking the second icon of the first row, and picking it closes the
        // chooser.
        editor.findViewById(R.id.image).performClick();
        idle();
        AlertDialog icons = dialog();
        assertNotSame(editor, icons);
        Thread.sleep(300);
        ViewGroup firstRow = (ViewGroup) ((LinearLayout) icons.findViewById(R.id.parent)).getChildAt(0);
        firstRow.getChildAt(1).performClick();
        Thread.sleep(300);
        idle();
        assertFalse(icons.isShowing());
        click(editor, DialogInterface.BUTTON_POSITIVE);

        // The second icon of the first row is expected to be index 1 of getIconNames.
        String icon = new IconResolver(app.getResources()).getIconNames()[1];
        ArrayList<ScheduleItem> monday = store.getDayLessons(1, 2).getAll();
        assertEquals(1, monday.size());
        assertEquals("Physics", monday.get(0).getLesson());
        assertEquals("101", monday.get(0).getCabinet());
        assertTrue(monday.get(0).isZero());
        // The ticked zero lesson box gives id 0 instead of 1.
        assertEquals(0, monday.get(0).getId());
        assertEquals(icon, monday.get(0).getIcon());

        start();
        // A second start reads the lesson back from the store.
        assertEquals(Arrays.asList("Physics"), lessonsOn(page(2)));
    }

    @Test
    public void showLessonDetails() {
        seed(1, 2, "Math", "12");
        start();
        // Tapping a row opens the lesson's details with its name and room filled in.
        row(page(2), 0).performClick();
        idle();
        AlertDialog details = dialog();
        assertEquals("Math", ((TextView) details.findViewById(R.id.input_lesson)).getText().toString());
        assertEquals("12", ((TextView) details.findViewById(R.id.input_cab)).getText().toString());
    }

    @Test
    public void editLessonFromDetails() {
        seed(1, 2, "Math", "12", "Art", "3");
        start();
        row(page(2), 1).performClick();
        idle();
        // The negative button of the details opens the editor for the same lesson; saving changes
        // the room and keeps Art at id 2.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog editor = dialog();
        assertEquals("Art", ((TextView) editor.findViewById(R.id.input_lesson)).getText().toString());
        ((EditText) editor.findViewById(R.id.input_cab)).setText("44");
        click(editor, DialogInterface.BUTTON_POSITIVE);
        ScheduleItem art = store.getDayLessons(1, 2).getItem(2);
        assertEquals("Art", art.getLesson());
        assertEquals("44", art.getCabinet());
        assertEquals(2, art.getId());
    }

    @Test
    public void renameLessonFromLongPress() {
        seed(1, 2, "Math", "12");
        start();
        row(page(2), 0).performLongClick();
        idle();
        // In the long-press menu itemTwo opens the editor, itemOne asks to delete, and itemThree
        // lists dates for homework.
        dialog().findViewById(R.id.itemTwo).performClick();
        idle();
        AlertDialog editor = dialog();
        ((TextView) editor.findViewById(R.id.input_lesson)).setText("Algebra");
        click(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Algebra", store.getDayLessons(1, 2).getItem(1).getLesson());
        assertEquals(Arrays.asList("Algebra"), lessonsOn(page(2)));
    }

    @Test
    public void deleteLessonFromLongPress() {
        seed(1, 2, "Math", "12", "Art", "3", "Music", "5");
        start();
        row(page(2), 0).performLongClick();
        idle();
        dialog().findViewById(R.id.itemOne).performClick();
        idle();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        ArrayList<ScheduleItem> left = store.getDayLessons(1, 2).getAll();
        // Deleting Math, id 1, closes the ids up: Art becomes 1 and Music 2.
        assertEquals(2, left.size());
        assertEquals("Art", left.get(0).getLesson());
        assertEquals(1, left.get(0).getId());
        assertEquals(2, left.get(1).getId());
        assertEquals(Arrays.asList("Art", "Music"), lessonsOn(page(2)));
    }

    @Test
    public void changeViewSwitchesBetweenDayPagerAndWeekGrid() {
        seed(1, 2, "Math", "12", "Art", "3");
        start();
        menu(R.id.action_change_view);
        // A second of clock time runs before the switch is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("week", prefs.getString("view_type", null));
        LinearLayout grid = schedule.findViewById(R.id.weekScrollableView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.INVISIBLE, schedule.findViewById(R.id.myViewPager).getVisibility());
        assertEquals(1, grid.getChildCount());
        // A grid cell opens the lesson read-only: no edit or delete button.
        ViewGroup mondayColumn = (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(2);
        mondayColumn.getChildAt(2).performClick();
        idle();
        AlertDialog details = dialog();
        assertEquals("Math", ((TextView) details.findViewById(R.id.input_lesson)).getText().toString());
        // A grid cell opens the same details dialog, with its edit button hidden.
        assertEquals(View.GONE, details.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        details.cancel();

        menu(R.id.action_change_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("day", prefs.getString("view_type", null));
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.myViewPager).getVisibility());
        // Back in the day view the grid's rows are removed.
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void weekDialogSetsTwoWeeksAndToggleEditsWeekTwo() {
        start();
        menu(R.id.action_ask_week);
        AlertDialog weeks = dialog();
        ((io.ghyeok.stickyswitch.widget.StickySwitch) weeks.findViewById(R.id.group))
                .setDirection(io.ghyeok.stickyswitch.widget.StickySwitch.Direction.RIGHT, false);
        click(weeks, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, prefs.getInt("totalWeeks", 1));
        assertNotNull(prefs.getString("firstWeekDate", null));

        // The shown week depends on today's place in the cycle, so it is read rather than assumed;
        // the toggle flips 1 to 2 or 2 to 1.
        int shown = schedule.selectedWeek;
        menu(R.id.action_change_week);
        assertEquals(shown == 1 ? 2 : 1, schedule.selectedWeek);
        page(3).findViewById(R.id.fab_add).performClick();
        idle();
        AlertDialog editor = dialog();
        ((TextView) editor.findViewById(R.id.input_lesson)).setText("History");
        click(editor, DialogInterface.BUTTON_POSITIVE);
        // The new lesson lands only in the week now shown.
        assertEquals(1, store.getDayLessons(schedule.selectedWeek, 3).count());
        assertEquals(0, store.getDayLessons(shown, 3).count());
    }

    @Test
    public void setDaysStoresTheCheckedDays() {
        start();
        menu(R.id.action_set_days);
        AlertDialog days = dialog();
        ((AppCompatCheckBox) days.findViewById(R.id.friday)).setChecked(false);
        ((AppCompatCheckBox) days.findViewById(R.id.saturday)).setChecked(true);
        click(days, DialogInterface.BUTTON_POSITIVE);
        // From Monday to Friday, unticking Friday (6) and ticking Saturday (7) stores "23457".
        assertEquals("23457", prefs.getString("days", null));
        // The view type stays as it was, so the new days show in the day pager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("day", prefs.getString("view_type", null));
        ArrayList<String> titles = new ArrayList<>();
        // Five pages now, in order Monday to Thursday and then Saturday.
        for (int i = 0; i < 5; i++) titles.add(titleOf(pageAt(i)));
        ArrayList<String> dayNames = new ArrayList<>();
        for (int day : new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.SATURDAY}) {
            dayNames.add(AppUtils.getDayName(day, app));
        }
        assertEquals(dayNames, titles);
    }

    /**
     * From Friday's page: the week grid, no day ticked, then Set days, which offers Monday to
     * Friday again, and back to the day view: the day pager opens on Monday.
     */
    @Test
    public void settingDaysAgainAfterNoDaysReturnsToTheDayPager() {
        start();
        // Friday's page is made current before the switch to the grid.
        page(6);
        menu(R.id.action_change_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu(R.id.action_set_days);
        AlertDialog days = dialog();
        for (int id : new int[]{R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday}) {
            ((AppCompatCheckBox) days.findViewById(id)).setChecked(false);
        }
        click(days, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no day ticked "days" is stored as "no", and the screen offers a set-days button.
        assertEquals("no", prefs.getString("days", null));
        schedule.findViewById(R.id.set_days_button).performClick();
        idle();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Accepting the offered days unchanged restores "23456" but leaves the grid view.
        assertEquals("23456", prefs.getString("days", null));
        assertEquals("week", prefs.getString("view_type", null));
        menu(R.id.action_change_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("day", prefs.getString("view_type", null));
        // Back in the day view the pager opens on Monday, page 0, not on Friday where the test
        // began.
        assertEquals(0, ((RtlViewPager) schedule.findViewById(R.id.myViewPager)).getCurrentItem());
    }

    @Test
    public void firstDayOfWeekReordersThePages() {
        start();
        menu(R.id.action_ask_first_day);
        AlertDialog firstDay = dialog();
        ((android.widget.Spinner) firstDay.findViewById(R.id.spinner)).setSelection(3); // Wednesday
        idle();
        click(firstDay, DialogInterface.BUTTON_POSITIVE);
        // Position 3 stores Calendar.WEDNESDAY, and the active days 23456 reorder to "45623", so
        // page 0 is Wednesday and page 4 Tuesday.
        assertEquals(Calendar.WEDNESDAY, prefs.getInt("first_day_of_week", 0));
        assertEquals("45623", store.getSelectedDays());
        assertEquals(AppUtils.getDayName(Calendar.WEDNESDAY, app), titleOf(pageAt(0)));
        assertEquals(AppUtils.getDayName(Calendar.TUESDAY, app), titleOf(pageAt(4)));
    }

    @Test
    public void copyDayFillsAnEmptyDay() {
        seed(1, 2, "Math", "12", "Art", "3");
        start();
        // Tuesday has no lessons, so its page shows the copy button.
        page(3).findViewById(R.id.copy_day_button).performClick();
        idle();
        AlertDialog copy = dialog();
        LinearLayout weekOne = copy.findViewById(R.id.week_one_col);
        assertEquals(2, weekOne.getChildCount()); // the week header and Monday
        // Pressing Monday's button copies its lessons into Tuesday in the same order.
        weekOne.getChildAt(1).findViewById(R.id.button).performClick();
        idle();
        ArrayList<ScheduleItem> tuesday = store.getDayLessons(1, 3).getAll();
        assertEquals(2, tuesday.size());
        assertEquals("Art", tuesday.get(1).getLesson());
        assertEquals(Arrays.asList("Math", "Art"), lessonsOn(page(3)));
    }

    @Test
    public void copyWeekOneToWeekTwoWhenSwitchingWeeks() {
        prefs.edit().putInt("totalWeeks", 2).commit();
        seed(1, 2, "Math", "12");
        seed(1, 4, "Art", "3");
        start();
        // Forced to week 1 so the toggle goes to the empty week 2 and asks whether to copy week 1
        // into it.
        schedule.selectedWeek = 1;
        menu(R.id.action_change_week);
        AlertDialog ask = dialog();
        assertNotNull(ask.findViewById(R.id.checkBox));
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Math", store.getDayLessons(2, 2).getItem(1).getLesson());
        assertEquals("Art", store.getDayLessons(2, 4).getItem(1).getLesson());
        // Accepting copies each seeded day into week 2, and "showCopyDialog" then reads false.
        assertFalse(prefs.getBoolean("showCopyDialog", true));
    }

    @Test
    public void shareDayAndWeekAsText() {
        // Art's room is empty, so its shared line has no comma part; Tuesday holds one lesson
        // whose fifth argument marks it empty.
        seed(1, 2, "Math", "12", "Art", "");
        store.getDayLessons(1, 3).insertItem(new ScheduleItem(0, "", "", false, true));
        start();
        page(2);
        menu(R.id.action_share_day);
        Intent day = shadowOf(schedule).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, day.getAction());
        assertEquals("text/plain", day.getType());
        String header = app.getString(R.string.share_day_header) + " " + AppUtils.getDayName(2, app);
        // Each line is "number. name, room", under the day's header.
        assertEquals(header + ":\n1. Math, 12\n2. Art", day.getStringExtra(Intent.EXTRA_TEXT));

        menu(R.id.action_share_week);
        Intent week = shadowOf(schedule).getNextStartedActivity();
        String text = week.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(app.getString(R.string.share_week_header) + "\n\n" + header + ":\n1. Math, 12"));
        // The empty lesson is shared as the empty_lesson text.
        assertTrue(text, text.contains(AppUtils.getDayName(3, app) + ":\n1. " + app.getString(R.string.empty_lesson)));
        // Friday has no lessons, so the week text ends with its name and colon.
        assertTrue(text, text.endsWith(AppUtils.getDayName(6, app) + ":"));
    }

    @Test
    public void deleteWholeSchedule() {
        seed(1, 2, "Math", "12");
        seed(1, 5, "Art", "3");
        start();
        menu(R.id.action_delete_schedule);
        // Confirming clears every day, and Monday's page then shows the copy button again.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, store.getDayLessons(1, 2).count());
        assertEquals(0, store.getDayLessons(1, 5).count());
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.copy_day_button).getVisibility());
    }

    @Test
    public void attachHomeworkToTheNextDateOfTheLesson() {
        seed(1, 2, "Math", "12");
        start();
        row(page(2), 0).performLongClick();
        idle();
        dialog().findViewById(R.id.itemThree).performClick();
        idle();
        AlertDialog dates = dialog();
        LinearLayout list = dates.findViewById(R.id.scrollLayout);
        assertEquals(5, list.getChildCount()); // three dates and two separators
        Calendar next = Calendar.getInstance();
        while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) next.add(Calendar.DATE, 1);
        String shown = ((TextView) list.getChildAt(0)).getText().toString();
        // The first date starts with the day of month, not zero-padded, then a dot and the
        // two-digit month, for example "3.04".
        assertTrue(shown, shown.startsWith(next.get(Calendar.DATE) + "." + String.format("%02d", next.get(Calendar.MONTH) + 1)));
        list.getChildAt(0).performClick();
        idle();
        AlertDialog task = dialog();
        ((EditText) task.findViewById(R.id.input_lesson)).setText("Exercise 5");
        click(task, DialogInterface.BUTTON_POSITIVE);
        // The entry is stored under that date with the lesson's name.
        ArrayList<HomeworkEntry> entries = new HomeworkDatabaseHelper(app).getItemsForDate(next);
        assertEquals(1, entries.size());
        assertEquals("Math", entries.get(0).getLesson());
        assertEquals("Exercise 5", entries.get(0).getHomework());
    }

    @Test
    public void aLessonWithoutNameIsRefusedUnlessMarkedEmpty() {
        start();
        page(2).findViewById(R.id.fab_add).performClick();
        idle();
        AlertDialog editor = dialog();
        ((TextView) editor.findViewById(R.id.input_lesson)).setText("   ");
        click(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, store.getDayLessons(1, 2).count());
        AlertDialog error = dialog();
        assertEquals(app.getString(R.string.empty_field_error), ((TextView) error.findViewById(R.id.message)).getText().toString());
        click(error, DialogInterface.BUTTON_POSITIVE);

        // After the error the editor opens again as a new dialog.
        AlertDialog again = dialog();
        assertNotSame(error, again);
        ((AppCompatCheckBox) again.findViewById(R.id.emptyLesson)).setChecked(true);
        // Marking the lesson empty disables the name field.
        assertFalse(again.findViewById(R.id.input_lesson).isEnabled());
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.getDayLessons(1, 2).getItem(1).isEmpty());
        // The empty lesson is stored and shown on the page as the no_lesson text.
        assertEquals(Arrays.asList(app.getString(R.string.no_lesson)), lessonsOn(page(2)));
    }
}
