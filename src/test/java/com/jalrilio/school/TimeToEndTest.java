/*
 * Tests the TimeToEnd screen, opened from Schedule's drawer with LocalClock fixed at 10:00 before
 * each test and restored after. The year-dates tests tap the progress text, pick dates through
 * DatePickerDialogs and check both the shown text and yearDates.cfg. The countdown tests write
 * lesson times to clock.txt, rebuild the screen at a set time with restartAt, and read the type
 * label plus the time field through shown.
 */
package com.jalrilio.school;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrilio.school.schedule.ScheduleHelper;
import com.jalrilio.school.schedule.ScheduleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.time.Duration;
import java.util.Calendar;

import static com.jalrilio.school.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeToEndTest {
    private TimeToEnd timeToEnd;

    @Before
    public void openTimeToEnd() {
        // The clock is set before the screen opens so its first state is computed for 10:00.
        LocalClock.setTimeOfDay(10, 0);
        timeToEnd = openFromDrawer(startSchedule(), R.id.TimeToEnd, TimeToEnd.class);
    }

    @After
    public void restoreClock() {
        // Restoring the clock keeps the fixed time from leaking into later tests.
        LocalClock.restore();
    }

    private static void pickDate(Dialog yearDialog, int buttonId, Calendar date) {
        clickView(yearDialog, buttonId);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // Calendar.MONTH is zero-based like updateDate's month argument, so it passes straight
        // through.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        ok(picker);
    }

    private static String progressText(TimeToEnd screen) {
        return ((TextView) screen.findViewById(R.id.progressBarTextView)).getText().toString();
    }

    @Test
    public void schoolYearDatesFromTheDialogGiveTheDaysLeftAlsoAfterRestart() {
        assertEquals("Tap to set the school year dates", progressText(timeToEnd));
        timeToEnd.findViewById(R.id.progressBarTextView).performClick();
        idle();
        Dialog yearDialog = latestDialog();
        // Start 30 days back and end 70 days ahead, both at midnight; from 10:00 today the screen
        // must show 70 days left.
        Calendar start = LocalClock.midnightPlusDays(-30), end = LocalClock.midnightPlusDays(70);
        pickDate(yearDialog, R.id.imageButton, start);
        pickDate(yearDialog, R.id.imageButton2, end);
        ok(yearDialog);

        assertEquals("Days left: 70", progressText(timeToEnd));
        // yearDates.cfg holds two lines, start then end in epoch milliseconds, which a rebuilt
        // screen reads back.
        assertEquals(Arrays.asList(String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis())),
                Arrays.asList(AppUtils.readFileLines(new File(timeToEnd.getFilesDir(), "yearDates.cfg"))));
        TimeToEnd restarted = Robolectric.buildActivity(TimeToEnd.class).setup().get();
        assertEquals("Days left: 70", progressText(restarted));
    }

    private static String shown(TimeToEnd screen) {
        String label = ((TextView) screen.findViewById(R.id.type)).getText().toString().trim();
        View time = screen.findViewById(R.id.timetoshow);
        // The private time field is read by reflection, keeping its first five characters, as in
        // 00:30.
        return time.getVisibility() == View.VISIBLE
                ? label + " " + ReflectionHelpers.<String>getField(time, "time").substring(0, 5) : label;
    }

    /** Restarts the screen 30 s before hour:minute, so the time left shows whole minutes. */
    private static TimeToEnd restartAt(int hour, int minute) {
        LocalClock.setTimeOfDay(hour, minute - 1, 30);
        return Robolectric.buildActivity(TimeToEnd.class).setup().get();
    }

    @Test
    public void theZeroLessonCountsOnlyOnDaysWithLessonsAndTheDayEndsAfterTheLastTime() {
        // The four times form lesson 0 from 07:45 to 08:20 and lesson 1 from 08:30 to 09:15; with
        // no lessons today lesson 0 is skipped, so from 7:59:30 the countdown runs to 08:30 and
        // shows 00:30.
        AppUtils.writeLines(new String[]{"07:45:00", "08:20:00", "08:30:00", "09:15:00"},
                new File(timeToEnd.getFilesDir(), "clock.txt"));
        assertEquals("Until the start of lesson 1 00:30", shown(restartAt(8, 0)));

        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Once today has a lesson, lesson 0 counts: at 7:59:30 its 08:20 end is 20 minutes away,
        // and at 9:29:30, after 09:15, the day is over.
        new ScheduleHelper(timeToEnd).getDayLessons(1, today).insertItem(new ScheduleItem(1, "Math", "12", false, false, ""));
        assertEquals("Until the end of lesson 0 00:20", shown(restartAt(8, 0)));
        assertEquals("Lessons are over for today", shown(restartAt(9, 30)));
    }

    @Test
    public void whenTheLessonEndsTheCountdownMovesOnToTheBreak() throws Exception {
        // Lesson 0 is zeroed, lesson 1 ends at 10:10 and lesson 2 starts at 10:30; at 10:09:55 the
        // end is 5 s away and shows 00:00.
        AppUtils.writeLines(new String[]{"00:00:00", "00:00:00", "08:30:00", "10:10:00", "10:30:00", "11:15:00"},
                new File(timeToEnd.getFilesDir(), "clock.txt"));
        LocalClock.setTimeOfDay(10, 9, 55);
        long lessonEnd = System.currentTimeMillis() + 5000;
        TimeToEnd screen = Robolectric.buildActivity(TimeToEnd.class).setup().get();
        assertEquals("Until the end of lesson 1 00:00", shown(screen));

        while (System.currentTimeMillis() <= lessonEnd + 100) Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Until the start of lesson 2 00:19", shown(screen));
    }

    @Test
    public void anEndBeforeTheStartIsRefusedAndNothingIsSaved() {
        timeToEnd.findViewById(R.id.progressBarTextView).performClick();
        idle();
        Dialog yearDialog = latestDialog();
        pickDate(yearDialog, R.id.imageButton, LocalClock.midnightPlusDays(10));
        // The end date is set ten days before the start, so confirming must raise the error dialog
        // instead of saving.
        pickDate(yearDialog, R.id.imageButton2, LocalClock.midnightPlusDays(-10));
        ok(yearDialog);

        assertEquals("The end date is before the start date.",
                ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
        // yearDates.cfg stays empty and the prompt text remains, so a refused pair leaves no state
        // behind.
        assertEquals(0, AppUtils.readFileLines(new File(timeToEnd.getFilesDir(), "yearDates.cfg")).length);
        assertEquals("Tap to set the school year dates", progressText(timeToEnd));
    }
}
