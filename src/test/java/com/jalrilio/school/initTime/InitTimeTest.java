/*
 * Walks the InitTime screen, opened from TimeToEnd, through its setup wizard, hand-set times for
 * one weekday, long-press deletion, generation past midnight and long breaks. It checks what is
 * written to clock.txt or to a per-weekday TimeToEnd_day_N.txt file, and which rows the screen
 * shows. Each test starts from the Schedule screen with the clock at 10:00, opens TimeToEnd from
 * the drawer and restores the clock afterwards. Dialogs are answered through the latest shown
 * dialog, so each helper call must follow the order in which the screen opens them.
 */
package com.jalrilio.school.initTime;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.preference.PreferenceManager;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.LocalClock;
import com.jalrilio.school.R;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.customViews.ProgressWheel;
import com.jalrilio.school.schedule.Schedule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.jalrilio.school.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitTimeTest {
    private TimeToEnd timeToEnd;

    @Before
    public void openTimeToEnd() {
        LocalClock.setTimeOfDay(10, 0);
        Schedule schedule = startSchedule();
        timeToEnd = openFromDrawer(schedule, R.id.TimeToEnd, TimeToEnd.class);
    }

    @After
    public void restoreClock() {
        LocalClock.restore();
    }

    /** Fills the hours and minutes of the latest hour/duration dialog and confirms it. */
    private static void answer(String hours, String minutes) {
        Dialog d = latestDialog();
        setText(d, R.id.hours, hours);
        setText(d, R.id.minutes, minutes);
        ok(d);
    }

    /**
     * Answers a dialog that asks for one number, such as the lesson count or the lesson a long
     * break follows, and confirms it.
     */
    private static void answerNumber(String value) {
        Dialog d = latestDialog();
        setText(d, R.id.number, value);
        ok(d);
    }

    /**
     * Adds one long break: the add button opens a number dialog for the lesson the break follows,
     * then a duration dialog whose hours are always 0 here, so only breaks under an hour are
     * entered this way.
     */
    private static void addLongBreak(String afterLesson, String minutes) {
        clickView(latestDialog(), R.id.button);
        answerNumber(afterLesson);
        answer("0", minutes);
    }

    /**
     * Measures and lays out the list at 800 pixels wide and at most 2000 tall; a RecyclerView
     * attaches its item views only during layout, so without this getChildAt returns null.
     */
    private static RecyclerView breakList() {
        RecyclerView list = latestDialog().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    /**
     * Collects "start-end" strings from the container's rows, starting at child 1 and skipping
     * children that have no start view, so only time rows are listed.
     */
    private static List<String> shownTimes(InitTime screen) {
        List<String> times = new ArrayList<>();
        LinearLayout container = screen.findViewById(R.id.container);
        for (int i = 1; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row.findViewById(R.id.start) == null) continue;
            times.add(((TextView) row.findViewById(R.id.start)).getText() + "-"
                    + ((TextView) row.findViewById(R.id.end)).getText());
        }
        return times;
    }

    @Test
    public void wizardWithLongBreaksSetsTheTimesThatTimeToEndCountsDown() {
        timeToEnd.findViewById(R.id.init_time_button).performClick();
        InitTime initTime = next(timeToEnd, InitTime.class);

        clickView(latestDialog(), R.id.button);          // start the wizard
        clickView(latestDialog(), R.id.button2);         // zero lesson: yes
        answer("7", "45");                               // zero lesson start
        answer("8", "20");                               // zero lesson end
        answer("8", "30");                               // first lesson start
        answerNumber("6");                               // lessons count
        answer("0", "45");                               // lesson duration
        answer("0", "10");                               // break duration
        clickView(latestDialog(), R.id.button2);         // long breaks: yes
        addLongBreak("2", "20");
        addLongBreak("4", "15");
        RecyclerView list = breakList();
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the second entry, the 15-minute break after lesson 4; the delete asks for
        // confirmation, answered two lines below.
        list.getChildAt(1).findViewById(R.id.button_delete).performClick();
        idle();
        ok(latestDialog());                              // confirm the delete
        assertEquals(1, breakList().getAdapter().getItemCount());
        ok(latestDialog());                              // done

        // Worked from the answers: zero lesson 07:45-08:20, then six 45-minute lessons from 08:30
        // with 10-minute breaks, except the 20-minute break kept after lesson 2. That gives
        // 08:30-09:15, 09:25-10:10, 10:30-11:15, 11:25-12:10, 12:20-13:05 and 13:15-14:00, and
        // seven start/end pairs make fourteen lines.
        List<String> expected = Arrays.asList("07:45:00", "08:20:00", "08:30:00", "09:15:00",
                "09:25:00", "10:10:00", "10:30:00", "11:15:00", "11:25:00", "12:10:00",
                "12:20:00", "13:05:00", "13:15:00", "14:00:00");
        assertEquals(expected, Arrays.asList(AppUtils.readFileLines(new File(initTime.getFilesDir(), "clock.txt"))));
        assertEquals(Arrays.asList("07:45-08:20", "08:30-09:15", "09:25-10:10", "10:30-11:15",
                "11:25-12:10", "12:20-13:05", "13:15-14:00"), shownTimes(initTime));

        // Pins 10:00 again just before going back, so the countdown is measured from that time and
        // not from when the wizard ended.
        LocalClock.setTimeOfDay(10, 0);
        initTime.onBackPressed();
        TimeToEnd shown = next(initTime, TimeToEnd.class);
        // At 10:00, lesson 2 (09:25-10:10) is running.
        assertEquals("Until the end of lesson 2", ((TextView) shown.findViewById(R.id.type)).getText().toString().trim());
        String left = ReflectionHelpers.getField(shown.findViewById(R.id.timetoshow), "time");
        // Ten minutes remain; the lower bound allows a few seconds to pass during the check, and
        // compareTo works on these strings because both sides are zero-padded "HH:mm:ss".
        assertTrue(left, left.compareTo("00:09:50") > 0 && left.compareTo("00:10:00") <= 0);
        int angle = ReflectionHelpers.getField((ProgressWheel) shown.findViewById(R.id.pw_spinner), "progress");
        // The wheel's progress counts degrees out of 360: 35 / 45 * 360 = 280, with two degrees of
        // slack.
        assertTrue("wheel " + angle, angle >= 280 && angle <= 282);   // 35 of lesson 2's 45 minutes gone
    }

    /**
     * Clicks a start or end label to open its time picker, sets the time and confirms it.
     */
    private static void pickTime(TextView timeView, int hour, int minute) {
        timeView.performClick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        ok(picker);
    }

    @Test
    public void timesSetByHandForOneWeekdayAreKeptAndTheDayCanBeDeleted() {
        timeToEnd.findViewById(R.id.init_time_button).performClick();
        InitTime initTime = next(timeToEnd, InitTime.class);
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);       // skip the wizard

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the same number names the
        // day's file below.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String todayName = AppUtils.getDayName(today, initTime);
        Spinner spinner = initTime.findViewById(R.id.spinner);
        // The position is found by the day's name in R.array.days, so AppUtils.getDayName must
        // return an entry of that array, or indexOf gives -1.
        spinner.setSelection(Arrays.asList(initTime.getResources().getStringArray(R.array.days)).indexOf(todayName));
        idle();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);       // the empty day offers the wizard again
        // Two add clicks make two lesson rows, which the checks below read as children 2 and 4 of
        // the container.
        initTime.findViewById(R.id.fab_add).performClick();
        initTime.findViewById(R.id.fab_add).performClick();
        LinearLayout container = initTime.findViewById(R.id.container);
        View zeroRow = container.getChildAt(2), firstRow = container.getChildAt(4);
        pickTime(zeroRow.findViewById(R.id.start), 8, 0);
        pickTime(zeroRow.findViewById(R.id.end), 8, 45);
        pickTime(firstRow.findViewById(R.id.start), 9, 55);
        pickTime(firstRow.findViewById(R.id.end), 10, 40);

        File dayFile = new File(initTime.getFilesDir(), "TimeToEnd_day_" + today + ".txt");
        assertEquals(Arrays.asList("08:00:00", "08:45:00", "09:55:00", "10:40:00"),
                Arrays.asList(AppUtils.readFileLines(dayFile)));

        initTime.onBackPressed();
        TimeToEnd shown = next(initTime, TimeToEnd.class);
        // The 08:00-08:45 pair is lesson 0, so at 10:00 the 09:55-10:40 pair counts as lesson 1.
        assertEquals("Until the end of lesson 1", ((TextView) shown.findViewById(R.id.type)).getText().toString().trim());
        shown.findViewById(R.id.init_time_button).performClick();
        InitTime reopened = next(shown, InitTime.class);
        // Reopening selects today, the weekday that has its own file, and shows its two pairs.
        assertEquals(todayName, ((Spinner) reopened.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals(Arrays.asList("08:00-08:45", "09:55-10:40"), shownTimes(reopened));

        shadowOf(reopened).clickMenuItem(R.id.action_delete);
        ok(latestDialog());                                          // yes, delete the day
        assertFalse(dayFile.exists());
        // Once the day's file is gone, the spinner goes back to position 0.
        assertEquals(0, ((Spinner) reopened.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    /**
     * Writes the given lines to clock.txt before InitTime opens, so the screen starts from those
     * times.
     */
    private InitTime openWithTimes(String... times) {
        AppUtils.writeLines(times, new File(timeToEnd.getFilesDir(), "clock.txt"));
        timeToEnd.findViewById(R.id.init_time_button).performClick();
        return next(timeToEnd, InitTime.class);
    }

    private static List<String> savedTimes(InitTime screen) {
        return Arrays.asList(AppUtils.readFileLines(new File(screen.getFilesDir(), "clock.txt")));
    }

    @Test
    public void longPressDeleteRemovesJustThatRow() {
        InitTime initTime = openWithTimes("07:45:00", "08:20:00", "08:30:00", "09:15:00",
                "09:25:00", "10:10:00", "10:20:00", "11:05:00");
        LinearLayout container = initTime.findViewById(R.id.container);
        // Here child 6 holds lesson 2 (09:25-10:10); long-pressing its end label opens a menu
        // whose first item deletes that row.
        container.getChildAt(6).findViewById(R.id.end).performLongClick();      // lesson 2
        idle();
        clickView(latestDialog(), R.id.itemOne);
        // Only lesson 2's pair is removed; the lessons after it keep their times and are not moved
        // up.
        assertEquals(Arrays.asList("07:45:00", "08:20:00", "08:30:00", "09:15:00", "10:20:00", "11:05:00"),
                savedTimes(initTime));
        assertEquals(Arrays.asList("07:45-08:20", "08:30-09:15", "10:20-11:05"), shownTimes(initTime));
    }

    @Test
    public void lessonsThatWouldPassMidnightAreCutAt2359() {
        // No zero lesson, first lesson at 22:00, 45-minute lessons, 10-minute breaks and six
        // lessons.
        PreferenceManager.getDefaultSharedPreferences(timeToEnd).edit().putBoolean("hasZeroLessons", false)
                .putInt("firstLessonStartHour", 22).putInt("firstLessonStartMinute", 0)
                .putInt("lessonsDurationHours", 0).putInt("lessonsDurationMinutes", 45)
                .putInt("breaksDurationHours", 0).putInt("breaksDurationMinutes", 10)
                .putInt("LessonsCount", 6).commit();
        InitTime initTime = openWithTimes("08:30:00", "09:15:00");
        initTime.generateTimes();                                               // the wizard's last step
        idle();
        // Trace: the zero-lesson slot is written as a 00:00:00 pair. Lesson 1 runs 22:00-22:45 and
        // lesson 2 22:55-23:40. Lesson 3 would run 23:50-00:35 and is cut at 23:59, and lessons 4
        // to 6 are dropped, leaving eight lines.
        assertEquals(Arrays.asList("00:00:00", "00:00:00", "22:00:00", "22:45:00", "22:55:00", "23:40:00",
                "23:50:00", "23:59:00"), savedTimes(initTime));
        boolean told = false;
        // Any shown dialog whose message view mentions "past midnight" sets the flag; dialogs
        // without a message view are passed over by the null check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.message);
            told |= message != null && message.getText().toString().contains("past midnight");
        }
        assertTrue(told);
    }

    @Test
    public void aSecondLongBreakAfterTheSameLessonReplacesTheFirst() {
        InitTime initTime = openWithTimes("08:30:00", "09:15:00");
        PreferenceManager.getDefaultSharedPreferences(initTime).edit().putBoolean("hasZeroLessons", false).commit();
        // The dialog is opened directly, without the wizard's earlier steps.
        new LongBreaksDialog(initTime, 6).show();
        addLongBreak("2", "20");
        addLongBreak("2", "30");
        RecyclerView list = breakList();
        // Both breaks follow lesson 2, so the second replaces the first and one entry remains,
        // holding the later 30 minutes.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Duration: 30 min", ((TextView) list.getChildAt(0).findViewById(R.id.duration_text)).getText());
        // For lesson 2, the stored 30-minute long break is returned in place of the regular 00:10
        // passed in.
        assertEquals("00:30", new TimeSettings(initTime).formatTimeForLesson("00:10", new TimeSettings(initTime).getBreaks(), 2));
    }
}
