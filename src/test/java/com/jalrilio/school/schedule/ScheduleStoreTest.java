/*
 * Checks the lesson stores and the week and day settings directly through ScheduleHelper, with no
 * activity running. Each week and day has its own ScheduleDatabase, and the tests check how
 * inserted lessons get ids and how the ids close up after a delete, how apostrophes are kept in
 * the table, and how replaceItem finds a stored row. The other tests write preferences such as
 * "firstWeekDate", "totalWeeks", "swapWeeks", "days" and "first_day_of_week" and read the week
 * number, the ordered active days and the longest day that ScheduleHelper works out from them.
 */
package com.jalrilio.school.schedule;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.*;

/** The rules of the per-day lesson stores and of the day and week settings. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleStoreTest {
    Application app;
    SharedPreferences prefs;
    ScheduleHelper helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        helper = new ScheduleHelper(app);
    }

    /**
     * Id -1 and room "1"; the store gives the id, so the value passed here is not kept.
     */
    static ScheduleItem lesson(String name, boolean zero) {
        return new ScheduleItem(-1, name, "1", zero, false);
    }

    /**
     * Joins each row's id and name in getAll order, so zero lesson Z followed by A reads "0Z1A".
     */
    static String ids(ScheduleDatabase db) {
        StringBuilder ids = new StringBuilder();
        for (ScheduleItem item : db.getAll()) ids.append(item.getId()).append(item.getLesson());
        return ids.toString();
    }

    @Test
    public void idsStartAtZeroWithAZeroLessonAndCloseUpAfterADelete() {
        ScheduleDatabase monday = helper.getDayLessons(1, 2);
        monday.insertItem(lesson("Z", true));
        monday.insertItem(lesson("A", false));
        monday.insertItem(lesson("B", false));
        monday.insertItem(lesson("C", false));
        // The zero lesson takes id 0 and the others follow from 1.
        assertEquals("0Z1A2B3C", ids(monday));
        // getItem takes a 1-based row position, not an id: row 3 is B, so B goes and C closes up
        // from id 3 to 2.
        monday.deleteItem(monday.getItem(3));
        assertEquals("0Z1A2C", ids(monday));
        // Row 1 is the zero lesson; deleting it leaves the ids of A and C at 1 and 2.
        monday.deleteItem(monday.getItem(1));
        assertEquals("1A2C", ids(monday));
        // Each week and day has its own database file, week_W_day_D, so week 2's Monday store is
        // empty.
        assertTrue(app.getDatabasePath("week_1_day_2").exists());
        assertEquals(0, helper.getDayLessons(2, 2).count());
        // A zero lesson copied into a day that already has lessons takes the next id
        ScheduleDatabase tuesday = helper.getDayLessons(1, 3);
        tuesday.insertItem(lesson("A", false));
        tuesday.insertItem(lesson("Z", true));
        assertEquals("1A2Z", ids(tuesday));
        // Deleting row 1, A, leaves Z alone, and it goes back to id 0.
        tuesday.deleteItem(tuesday.getItem(1));
        assertEquals("0Z", ids(tuesday));
    }

    @Test
    public void apostrophesAreStoredEscapedAndStillMatchOnReplace() {
        ScheduleDatabase friday = helper.getDayLessons(1, 6);
        // The apostrophes go into the table replaced by "//~//" and come back restored on read.
        friday.insertItem(new ScheduleItem(1, "Mom's class", "O'Neil", false, false));
        ScheduleItem stored = friday.getItem(1);
        assertEquals("Mom's class", stored.getLesson());
        assertEquals("O'Neil", stored.getCabinet());
        // A raw query on the store's own database shows the text exactly as stored.
        Cursor raw = friday.getReadableDatabase().rawQuery("SELECT lesson FROM week_1_day_6", null);
        raw.moveToFirst();
        assertEquals("Mom//~//s class", raw.getString(0));
        raw.close();

        // replaceItem still finds the stored row although its room holds an apostrophe, and
        // updates it in place: the count stays 1 and the new name and icon read back.
        friday.replaceItem(stored, new ScheduleItem(1, "Art", "O'Neil", false, false, "music"));
        assertEquals(1, friday.count());
        assertEquals("Art", friday.getItem(1).getLesson());
        assertEquals("music", friday.getItem(1).getIcon());
    }

    /**
     * Today minus the given days as dd.MM.yyyy in the default time zone; a negative count gives a
     * date in the future.
     */
    static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
    }

    @Test
    public void weekNumberFollowsTheTwoWeekCycleAndTheSwap() {
        prefs.edit().putString("firstWeekDate", daysAgo(10)).commit();
        // With one week stored, the start date makes no difference.
        assertEquals(1, helper.getCurrentWeek()); // one-week schedule
        prefs.edit().putInt("totalWeeks", 2).commit();
        // With two weeks, a start 10 days back gives week 2, 20 days back week 1, and a start 2
        // days ahead week 2.
        assertEquals(2, helper.getCurrentWeek());
        prefs.edit().putString("firstWeekDate", daysAgo(20)).commit();
        assertEquals(1, helper.getCurrentWeek());
        prefs.edit().putString("firstWeekDate", daysAgo(-2)).commit(); // starts in two days
        assertEquals(2, helper.getCurrentWeek());
        prefs.edit().putBoolean("swapWeeks", true).commit();
        // The swap turns week 2 into week 1, while getWeekNumber(false) still reports 2.
        assertEquals(1, helper.getCurrentWeek());
        assertEquals(2, helper.getWeekNumber(false));
    }

    @Test
    public void activeDaysFollowTheFirstDayOfTheWeek() {
        // No "days" stored reads back as "no".
        assertEquals("no", helper.getSelectedDays());
        prefs.edit().putString("days", "642").commit();
        // Stored order does not matter: "642" comes back in week order from Monday as "246".
        assertEquals("246", helper.getSelectedDays());
        assertEquals(1, helper.findDayIndex(true, Calendar.TUESDAY)); // not active: the next one, Wednesday
        assertEquals(0, helper.findDayIndex(true, Calendar.SATURDAY)); // none after it: the first page
        prefs.edit().putInt("first_day_of_week", Calendar.WEDNESDAY).commit();
        // With Wednesday first the week runs "4567123", and the active days 2, 4 and 6 follow that
        // order as "462".
        assertEquals("4567123", helper.getOrderedDays());
        assertEquals("462", helper.getSelectedDays());
        assertFalse(helper.isAfterInWeek(Calendar.MONDAY, Calendar.FRIDAY)); // one week: never
        prefs.edit().putInt("totalWeeks", 2).commit();
        // With two weeks, Monday counts as after Friday.
        assertTrue(helper.isAfterInWeek(Calendar.MONDAY, Calendar.FRIDAY));
    }

    @Test
    public void longestDayCountsAZeroLessonOnce() {
        // Only Monday and Tuesday are active, so only their stores are compared.
        prefs.edit().putString("days", "23").commit();
        ScheduleDatabase monday = helper.getDayLessons(1, 2);
        monday.insertItem(lesson("Z", true));
        for (String name : new String[]{"A", "B", "C"}) monday.insertItem(lesson(name, false));
        ScheduleDatabase tuesday = helper.getDayLessons(1, 3);
        for (String name : new String[]{"A", "B", "C", "D"}) tuesday.insertItem(lesson(name, false));
        // The zero slot plus Tuesday's four lessons make 5: Monday's zero lesson adds one slot,
        // not one to every day's count.
        assertEquals(5, helper.getMaxLessons(1));
        // Week 2 has no lessons, so its longest day is 0.
        assertEquals(0, helper.getMaxLessons(2));
    }
}
