/*
 * Exercises EventCache against the Events database on a Robolectric application context. Each test
 * opens a new cache and closes it afterwards. Events go in through the add helper and are checked
 * by title through getEventsBetween or getUpcomingEvents. Times come from at(), which uses the
 * default time zone, so expected hours hold in whatever zone the test runs. The last test writes a
 * row straight into the same database to check that a row whose Notifications column does not
 * parse is skipped on reads.
 */
package com.jalrilio.school.events.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.EventOccurrence;
import com.jalrilio.school.events.model.Reminder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

/** The Events database as EventCache reads it: stored fields, queries by date, broken rows. */
@RunWith(RobolectricTestRunner.class)
public class EventCacheTest {
    /**
     * One hour in milliseconds (60 × 60 × 1000), used for event durations and offsets from now.
     */
    private static final long HOUR = 3600000L;
    private Context context;
    private EventCache cache;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The tests assume the database starts empty for each test; the last one relies on the raw
        // row getting id 2.
        cache = new EventCache(context);
    }

    @After
    public void tearDown() {
        cache.close();
    }

    /**
     * clear() zeroes the fields not set here, seconds and milliseconds included, so equal
     * arguments always give equal millis. The month argument is one-based and Calendar's is
     * zero-based, so at(2031, 3, 3, 10) is 3 March 2031 at 10:00 local time.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    /**
     * Builds an event with id -1, an empty description, no guests, colour 0 and "book" in the slot
     * read back by getNotes, and returns the id of the event that addEvent hands back.
     */
    private long add(String title, long start, long duration, EventOccurrence repeat) {
        return cache.addEvent(new CalendarEvent(-1, start, start + duration, title, "", new ArrayList<>(),
                0, "book", repeat)).getId();
    }

    /**
     * Keeps the order getEventsBetween returns, so the list assertions check order as well as
     * membership.
     */
    private List<String> titlesBetween(long from, long to) {
        List<String> titles = new ArrayList<>();
        for (CalendarEvent event : cache.getEventsBetween(from, to)) titles.add(event.getTitle());
        return titles;
    }

    @Test
    public void storesEveryFieldAndUpdatesAndDeletes() {
        // Quotes in the title and description, two Reminder entries and a repeat with a bound, so
        // each stored field is checked on the way back.
        CalendarEvent added = cache.addEvent(new CalendarEvent(-1, at(2031, 3, 3, 10), at(2031, 3, 3, 12),
                "Kate's party", "Bring \"cake\"", new ArrayList<>(Arrays.asList(new Reminder(30, 1), new Reminder(1, 3))),
                0xff123456, "music", new EventOccurrence(2, 5, at(2031, 6, 1, 0))));
        CalendarEvent read = cache.getEvent(added.getId());
        assertEquals("Kate's party", read.getTitle());
        assertEquals("Bring \"cake\"", read.getDescription());
        assertEquals(at(2031, 3, 3, 10), read.getStartTime());
        assertEquals(at(2031, 3, 3, 12), read.getEndTime());
        assertEquals(0xff123456, read.getColor());
        assertEquals("music", read.getNotes());
        assertEquals(30, read.getGuests().get(0).getAmount());
        assertEquals(1, read.getGuests().get(0).getType());
        assertEquals(3, read.getGuests().get(1).getType());
        assertEquals(2, read.getReminder().getFrequency());
        assertEquals(5, read.getReminder().getParam());
        assertEquals(at(2031, 6, 1, 0), read.getReminder().getBound());

        cache.updateEvent(read, new CalendarEvent(read, 99));
        // After the update the day still holds exactly one event, so updateEvent replaces the row
        // instead of adding a second one.
        assertEquals(1, titlesBetween(at(2031, 3, 3, 0), at(2031, 3, 4, 0)).size());
        cache.deleteEvent(read);
        assertNull(cache.getEvent(added.getId()));
    }

    @Test
    public void findsEventsBetweenTwoTimes() {
        // The window runs from 10 March 00:00 to 11 March 00:00.
        long day = at(2031, 3, 10, 0), next = at(2031, 3, 11, 0);
        // Frequency 0 is what the one-off events in these tests use.
        add("inside", at(2031, 3, 10, 9), HOUR, new EventOccurrence(0, 1, 0));
        // Runs from 23:00 to 01:00 the next day; the expected day list leaves it out even though
        // it starts inside the window.
        add("overnight", at(2031, 3, 10, 23), 2 * HOUR, new EventOccurrence(0, 1, 0));
        add("other day", at(2031, 3, 12, 9), HOUR, new EventOccurrence(0, 1, 0));
        // Starts on 3 March at 08:00 and repeats, so it also falls on 10 March, inside the day
        // window.
        long weekly = add("weekly", at(2031, 3, 3, 8), HOUR, new EventOccurrence(1, 5, 0));
        // Its bound is 1 March, so it is expected to give no occurrence in March.
        add("ended", at(2031, 2, 3, 8), HOUR, new EventOccurrence(1, 4, at(2031, 3, 1, 0)));

        assertEquals(Arrays.asList("inside", "weekly"), titlesBetween(day, next));
        // The repeating event once for each week of the month, all under its stored id.
        List<CalendarEvent> month = cache.getEventsBetween(at(2031, 3, 1, 0), at(2031, 4, 1, 0));
        int weeks = 0;
        for (CalendarEvent event : month) if (event.getId() == weekly) weeks++;
        // The occurrences on 3, 10, 17, 24 and 31 March give five copies, each carrying the stored
        // id.
        assertEquals(5, weeks);
        // 8 = inside + overnight + other day + 5 weekly copies; the ended event adds none.
        assertEquals(8, month.size());
    }

    @Test
    public void upcomingEventsAreFutureOnesAndRunningRepeats() {
        // Times are relative to the wall clock, so "past" and "soon" keep their meaning whenever
        // the test runs.
        long now = System.currentTimeMillis();
        add("past", now - 48 * HOUR, HOUR, new EventOccurrence(0, 1, 0));
        add("soon", now + 48 * HOUR, HOUR, new EventOccurrence(0, 1, 0));
        add("daily", now - 48 * HOUR, HOUR, new EventOccurrence(1, 4, 0));
        // Repeats, but its bound is a day ago, so it is expected to be left out.
        add("ended", now - 96 * HOUR, HOUR, new EventOccurrence(1, 4, now - 24 * HOUR));
        List<String> titles = new ArrayList<>();
        for (CalendarEvent event : cache.getUpcomingEvents()) titles.add(event.getTitle());
        assertEquals(Arrays.asList("soon", "daily"), titles);
    }

    @Test
    public void rowWithBrokenRemindersIsDropped() {
        add("good", at(2031, 3, 10, 9), HOUR, new EventOccurrence(0, 1, 0));
        // Opens the database file EventCache uses and writes a row directly, without going through
        // addEvent.
        SQLiteDatabase db = context.openOrCreateDatabase("Events", Context.MODE_PRIVATE, null);
        db.execSQL("INSERT INTO Events (DateStart, DateEnd, Header, Text, Notifications, Color, Icon, "
                + "RepeatFrequency, RepeatParam, RepeatBound) VALUES (?, ?, ?, ?, ?, 0, 'book', 0, 1, 0)",
                new Object[]{at(2031, 3, 10, 11), at(2031, 3, 10, 12), "'bad'", "''", "not json"});
        db.close();

        assertEquals(Arrays.asList("good"), titlesBetween(at(2031, 3, 10, 0), at(2031, 3, 11, 0)));
        // The good event took id 1 in the fresh database, so 2 is the raw row, and getEvent
        // returns null for it.
        assertNull(cache.getEvent(2));
    }
}
