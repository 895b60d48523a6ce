/*
 * Tests the date rules in EventDates directly. occurrencesInRange expands a repeating event into
 * copies inside a time window, the repeat bound and isWithinBound cut the series off, and
 * repeatsWithin refuses a repeat shorter than the event. nextNotification picks the next reminder
 * time, and repeatDescription and formatDate put the rule into words. The helpers build times in
 * the default time zone and a fixed event with id 7, so each expanded copy can be checked to keep
 * that id and the original length. EventOccurrence takes an interval, a unit code and a bound in
 * milliseconds, where 0 means no bound. (0, 1, 0) is no repeat, and as the tests show, unit codes
 * 3 to 7 stand for hours, days, weeks, months and years.
 */
package com.jalrilio.school.events;

import android.content.Context;

import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.EventOccurrence;
import com.jalrilio.school.events.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

/** The repeat and reminder rules that the month view, week view and reminders rest on. */
@RunWith(RobolectricTestRunner.class)
public class EventDatesTest {

    /**
     * Months are 1-based here and shifted for Calendar. clear() zeroes the seconds and
     * milliseconds, so equal arguments always give equal millis.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Reminders are copied into a mutable list. Only the times, reminders and repeat vary between
     * calls.
     */
    private static CalendarEvent event(long start, long duration, EventOccurrence repeat, Reminder... reminders) {
        return new CalendarEvent(7, start, start + duration, "E", "", new ArrayList<>(Arrays.asList(reminders)),
                0, "book", repeat);
    }

    /**
     * Each copy must keep id 7 and the event's length; only its start time is collected for
     * comparison.
     */
    private static List<Long> starts(CalendarEvent event, long from, long to) {
        List<Long> starts = new ArrayList<>();
        for (CalendarEvent occurrence : EventDates.occurrencesInRange(event, from, to)) {
            assertEquals(7, occurrence.getId());
            assertEquals(event.getEndTime() - event.getStartTime(), occurrence.getEndTime() - occurrence.getStartTime());
            starts.add(occurrence.getStartTime());
        }
        return starts;
    }

    @Test
    public void repeatingEventsFallOnEachDateOfTheirRule() {
        long hour = 3600000L;
        long march = at(2031, 3, 1, 0, 0), april = at(2031, 4, 1, 0, 0);

        // Daily from March 3 at 10:00 gives the 3rd through the 31st, which is 29 starts in the
        // March window.
        List<Long> daily = starts(event(at(2031, 3, 3, 10, 0), hour, new EventOccurrence(1, 4, 0)), march, april);
        assertEquals(29, daily.size());
        assertEquals((Long) at(2031, 3, 3, 10, 0), daily.get(0));
        assertEquals((Long) at(2031, 3, 31, 10, 0), daily.get(28));

        assertEquals(Arrays.asList(at(2031, 3, 3, 10, 0), at(2031, 3, 10, 10, 0), at(2031, 3, 17, 10, 0),
                at(2031, 3, 24, 10, 0), at(2031, 3, 31, 10, 0)),
                starts(event(at(2031, 3, 3, 10, 0), hour, new EventOccurrence(1, 5, 0)), march, april));

        // Monthly from January 15 over 2031 gives one start per month, the twelfth on December 15.
        List<Long> monthly = starts(event(at(2031, 1, 15, 9, 0), hour, new EventOccurrence(1, 6, 0)),
                at(2031, 1, 1, 0, 0), at(2032, 1, 1, 0, 0));
        assertEquals(12, monthly.size());
        assertEquals((Long) at(2031, 12, 15, 9, 0), monthly.get(11));
        // A day the month lacks falls on its last day.
        assertEquals((Long) at(2031, 2, 28, 9, 0), starts(event(at(2031, 1, 31, 9, 0), hour,
                new EventOccurrence(1, 6, 0)), at(2031, 2, 1, 0, 0), at(2031, 3, 1, 0, 0)).get(0));

        // Yearly from February 29, 2028 falls on February 28 in the following non-leap years,
        // giving three starts before 2031.
        assertEquals(Arrays.asList(at(2028, 2, 29, 9, 0), at(2029, 2, 28, 9, 0), at(2030, 2, 28, 9, 0)),
                starts(event(at(2028, 2, 29, 9, 0), hour, new EventOccurrence(1, 7, 0)),
                        at(2028, 1, 1, 0, 0), at(2031, 1, 1, 0, 0)));

        // Custom intervals: every 3 days, every 2 hours.
        assertEquals(Arrays.asList(at(2031, 3, 1, 8, 0), at(2031, 3, 4, 8, 0), at(2031, 3, 7, 8, 0)),
                starts(event(at(2031, 3, 1, 8, 0), hour, new EventOccurrence(3, 4, 0)), march, at(2031, 3, 9, 0, 0)));
        // Every 2 hours from midnight, over the window from that midnight to the next, gives 00:00
        // through 22:00, which is 12 starts. The start at the window's end is excluded.
        assertEquals(12, starts(event(at(2031, 3, 5, 0, 0), hour, new EventOccurrence(2, 3, 0)),
                at(2031, 3, 5, 0, 0), at(2031, 3, 6, 0, 0)).size());

        // Occurrences before the window are left out; one starting at the window's end belongs to
        // the next window only, so a midnight event shows on its own day once.
        assertEquals(Arrays.asList(at(2031, 3, 17, 10, 0), at(2031, 3, 24, 10, 0)),
                starts(event(at(2031, 3, 3, 10, 0), hour, new EventOccurrence(1, 5, 0)),
                        at(2031, 3, 11, 0, 0), at(2031, 3, 25, 0, 0)));
        // For a daily event from March 1 at midnight, the March 6 midnight start belongs to the
        // next day's window, which leaves March 5 alone.
        assertEquals(Arrays.asList(at(2031, 3, 5, 0, 0)),
                starts(event(at(2031, 3, 1, 0, 0), hour, new EventOccurrence(1, 4, 0)),
                        at(2031, 3, 5, 0, 0), at(2031, 3, 6, 0, 0)));
    }

    @Test
    public void boundByDateEndsTheRepeat() {
        long hour = 3600000L;
        long march = at(2031, 3, 1, 0, 0), april = at(2031, 4, 1, 0, 0);
        // The bound picked in the editor is the start of its day, so that day is no longer included.
        assertEquals(Arrays.asList(at(2031, 3, 3, 10, 0), at(2031, 3, 4, 10, 0), at(2031, 3, 5, 10, 0)),
                starts(event(at(2031, 3, 3, 10, 0), hour, new EventOccurrence(1, 4, at(2031, 3, 6, 0, 0))), march, april));
        // A start equal to the bound still counts.
        assertEquals(4, starts(event(at(2031, 3, 3, 10, 0), hour,
                new EventOccurrence(1, 4, at(2031, 3, 6, 10, 0))), march, april).size());
        // A bound before the window leaves nothing in it.
        assertTrue(starts(event(at(2031, 2, 3, 10, 0), hour,
                new EventOccurrence(1, 4, at(2031, 2, 20, 0, 0))), march, april).isEmpty());

        // The bound is the first argument. A bound of 0 means no bound, so every time is within
        // it, and a time equal to the bound still counts.
        assertTrue(EventDates.isWithinBound(0, april));
        assertTrue(EventDates.isWithinBound(april, april));
        assertFalse(EventDates.isWithinBound(march, april));
    }

    @Test
    public void aRepeatMustNotOverlapItsEvent() {
        long start = at(2031, 3, 3, 10, 0), twoHours = 2 * 3600000L;
        // For a two-hour event, no repeat, daily and every 2 hours all pass; the last passes
        // because a gap equal to the event's length does not overlap. An hourly repeat overlaps
        // and fails.
        assertTrue(EventDates.repeatsWithin(new EventOccurrence(0, 1, 0), start, start + twoHours));
        assertTrue(EventDates.repeatsWithin(new EventOccurrence(1, 4, 0), start, start + twoHours));
        assertTrue(EventDates.repeatsWithin(new EventOccurrence(2, 3, 0), start, start + twoHours));
        assertFalse(EventDates.repeatsWithin(new EventOccurrence(1, 3, 0), start, start + twoHours));
    }

    @Test
    public void nextReminderIsTheEarliestStillAhead() {
        Calendar now = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so that the expected times line up with whole-minute
        // event times.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // first lies 21 days ago plus 2 hours. Adding 21 days makes fourth 2 hours from now, which
        // is the weekly series' fourth start.
        Calendar first = (Calendar) now.clone();
        first.add(Calendar.DAY_OF_MONTH, -21);
        first.add(Calendar.HOUR_OF_DAY, 2);
        Calendar fourth = (Calendar) first.clone();
        fourth.add(Calendar.DAY_OF_MONTH, 21);
        long hour = 3600000L;
        // In these reminders the second argument is the unit: 1 is minutes, 2 is hours and 3 is
        // days, as the expected times show. So Reminder(1, 2) fires one hour before, at now plus
        // one hour.
        EventOccurrence weekly = new EventOccurrence(1, 5, 0);

        // The past weeks' reminders are skipped: the one of the coming occurrence is next.
        assertEquals(fourth.getTimeInMillis() - hour,
                EventDates.nextNotification(event(first.getTimeInMillis(), hour, weekly, new Reminder(1, 2))).getTimeInMillis());
        // Of two reminders the earlier one still ahead wins; one already past is skipped.
        assertEquals(fourth.getTimeInMillis() - 10 * 60000L, EventDates.nextNotification(event(fourth.getTimeInMillis(), hour,
                new EventOccurrence(0, 1, 0), new Reminder(1, 3), new Reminder(10, 1))).getTimeInMillis());
        // With the event moved 3 days later, the day-before reminder is still ahead and earlier
        // than the 10-minute one, so it is picked.
        Calendar later = (Calendar) fourth.clone();
        later.add(Calendar.DAY_OF_MONTH, 3);
        Calendar dayBefore = (Calendar) later.clone();
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(dayBefore.getTimeInMillis(), EventDates.nextNotification(event(later.getTimeInMillis(), hour,
                new EventOccurrence(0, 1, 0), new Reminder(1, 3), new Reminder(10, 1))).getTimeInMillis());

        // Nothing to remind of: no reminders, a past single event, a repeat that has ended.
        assertNull(EventDates.nextNotification(event(fourth.getTimeInMillis(), hour, weekly)));
        assertNull(EventDates.nextNotification(event(first.getTimeInMillis(), hour, new EventOccurrence(0, 1, 0), new Reminder(1, 2))));
        assertNull(EventDates.nextNotification(event(first.getTimeInMillis(), hour,
                new EventOccurrence(1, 5, now.getTimeInMillis() - 86400000L), new Reminder(1, 2))));
    }

    @Test
    public void describesTheRepeatRule() {
        Context context = RuntimeEnvironment.getApplication();
        long bound = at(2031, 3, 20, 0, 0);
        // The bound suffix is built from the same string resource and formatDate, so it matches
        // whatever the locale renders.
        String to = ", " + context.getString(com.jalrilio.school.R.string.to).toLowerCase() + " "
                + EventDates.formatDate(context, bound);
        // An interval of 1 reads as "Every ..." for days and weeks, other intervals read as unit
        // and count, and a bound adds the suffix. Hours keep the count form even at interval 1.
        assertEquals("Don't repeat", EventDates.repeatDescription(context, context.getResources(), new EventOccurrence(0, 1, 0)));
        assertEquals("Every day", EventDates.repeatDescription(context, context.getResources(), new EventOccurrence(1, 4, 0)));
        assertEquals("Weeks: 3", EventDates.repeatDescription(context, context.getResources(), new EventOccurrence(3, 5, 0)));
        assertEquals("Days: 2" + to, EventDates.repeatDescription(context, context.getResources(), new EventOccurrence(2, 4, bound)));
        assertEquals("Every week" + to, EventDates.repeatDescription(context, context.getResources(), new EventOccurrence(1, 5, bound)));
        assertEquals("Hours: 1", EventDates.repeatDescription(context, context.getResources(), new EventOccurrence(1, 3, 0)));
    }
}
