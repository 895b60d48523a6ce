/*
 * Date arithmetic and display text for calendar events, built on java.util.Calendar in the
 * device's default time zone and on Android's DateUtils and DateFormat. nextRepeat is the single
 * step that moves an occurrence forward by its EventOccurrence param and frequency.
 * occurrencesInRange and nextNotification call it in loops, and reminderTime steps backwards by a
 * Reminder's type and amount to find when to notify. The formatting methods turn times, repeats
 * and reminders into labels from string resources. startOfMonth and firstDayOfNextMonth change the
 * Calendar passed to them, while the other methods work on their own instances.
 */
package com.jalrilio.school.events;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.jalrilio.school.R;
import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.EventOccurrence;
import com.jalrilio.school.events.model.Reminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class EventDates {
    /**
     * Rounds the current time up to the next :00 or :30 mark, with zero seconds and milliseconds.
     * Minutes are folded into 0..29, so the gap is 30 minus that, less the elapsed seconds and
     * millis. At 10:17:42.500 the gap is 13 min - 42.5 s = 737,500 ms, which gives 10:30:00.000.
     * At exactly 10:30:00.000 the gap is a full 30 minutes, so the result is always later than
     * now.
     */
    public static long nextHalfHour() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int milli = calendar.get(Calendar.MILLISECOND);
        if (minute >= 30) {
            minute -= 30;
        }
        long halfHour = minutesToMillis(30);
        long min = minutesToMillis(minute);
        long diff = halfHour - min;
        diff = Math.abs(diff);
        diff -= second * 1000;
        diff -= milli;
        calendar.setTimeInMillis(calendar.getTimeInMillis() + diff);
        return calendar.getTimeInMillis();
    }

    private static long minutesToMillis(int minute) {
        return minute * 60 * 1000;
    }

    public static long addHalfHour(long time) {
        return time + minutesToMillis(30);
    }

    /**
     * Moves the start time back by the reminder's amount, in the unit picked by its type: types 1
     * to 5 step by minutes, hours, days, weeks (as 7 days) and months. Any other type, 0 included,
     * returns the start time unchanged. Calendar.add does the stepping, so a month step clamps the
     * day to the target month's length.
     */
    private static long reminderTime(long time, Reminder reminder) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        switch (reminder.getType()) {
            case 1: c.add(Calendar.MINUTE, -reminder.getAmount()); break;
            case 2: c.add(Calendar.HOUR_OF_DAY, -reminder.getAmount()); break;
            case 3: c.add(Calendar.DAY_OF_MONTH, -reminder.getAmount()); break;
            case 4: c.add(Calendar.DAY_OF_MONTH, -reminder.getAmount() * 7); break;
            case 5: c.add(Calendar.MONTH, -reminder.getAmount()); break;
        }
        return c.getTimeInMillis();
    }

    /**
     * Returns the start of the occurrence after time, stepping by frequency units chosen by param:
     * 2 minutes, 3 hours, 4 days, 5 weeks, 6 months, 7 years. For any other param, 1 included,
     * time comes back unchanged, so a loop that calls this until it passes a limit needs a param
     * from 2 to 7.
     */
    public static long nextRepeat(long time, EventOccurrence occurrence) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(time);
        switch (occurrence.getParam()) {
            case 2:
                next.add(Calendar.MINUTE, occurrence.getFrequency());
                break;
            case 3:
                next.add(Calendar.HOUR, occurrence.getFrequency());
                break;
            case 4:
                next.add(Calendar.DAY_OF_MONTH, occurrence.getFrequency());
                break;
            case 5:
                next.add(Calendar.DAY_OF_MONTH, occurrence.getFrequency() * 7);
                break;
            case 6:
                next.add(Calendar.MONTH, occurrence.getFrequency());
                // add has already clamped the day to the new month's length. This puts back the
                // day of time when it fits and otherwise keeps the last day. Only the previous
                // occurrence is known, so a clamped day carries on: in a non-leap year Jan 31 ->
                // Feb 28 -> Mar 28.
                if (start.get(Calendar.DAY_OF_MONTH) <= next.getActualMaximum(Calendar.DATE)) {
                    next.set(Calendar.DATE, start.get(Calendar.DAY_OF_MONTH));
                } else {
                    next.set(Calendar.DATE, next.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                break;
            case 7:
                next.add(Calendar.YEAR, occurrence.getFrequency());
                // Keeps the month of time, then applies the same day-fits rule as the monthly
                // case, so Feb 29 of a leap year plus one year gives Feb 28.
                next.set(Calendar.MONTH, start.get(Calendar.MONTH));
                if (start.get(Calendar.DAY_OF_MONTH) <= next.getActualMaximum(Calendar.DATE)) {
                    next.set(Calendar.DATE, start.get(Calendar.DAY_OF_MONTH));
                } else {
                    next.set(Calendar.DATE, next.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                break;
            default:
                break;
        }
        return next.getTimeInMillis();
    }

    /**
     * Moves the given calendar to midnight on day 1 of the following month and returns that time;
     * the caller's calendar is left at that value.
     */
    public static long firstDayOfNextMonth(Calendar calendar) {
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Gives the date with abbreviated weekday and year, without time of day, in the device's
     * locale.
     */
    public static String formatDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY |
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_ABBREV_WEEKDAY);
    }

    /**
     * Joins the events_for string, a space and the locale's short numeric date.
     */
    public static String dateLabel(Context context, Resources res, long time) {
        String label = res.getString(R.string.events_for) + " ";
        label += DateFormat.getDateFormat(context).format(time);
        return label;
    }

    /**
     * Builds the repeat summary for an EventOccurrence; param 1 returns the dont_repeat text at
     * once, with no end date.
     */
    public static String repeatDescription(Context context, Resources res, EventOccurrence occurrence) {
        if (occurrence.getParam() == 1)
            return res.getString(R.string.dont_repeat);
        String desc = "";
        // Frequency 1 of a day, week, month or year uses the plain "every X" wording. Otherwise
        // the text is the unit string, ": " and the count, e.g. ": 3". Either is followed by the
        // end date when there is one.
        if (occurrence.getFrequency() == 1 && occurrence.getParam() >= 4) {
            switch (occurrence.getParam()) {
                case 4:
                    desc = res.getString(R.string.every_day);
                    break;
                case 5:
                    desc = res.getString(R.string.every_week);
                    break;
                case 6:
                    desc = res.getString(R.string.every_month);
                    break;
                case 7:
                    desc = res.getString(R.string.every_year);
                    break;
            }
        } else {
            // Reached for minutes and hours at any frequency, and for other units when frequency
            // isn't 1. A param outside 2 to 7 returns an empty string, without the end date.
            switch (occurrence.getParam()) {
                case 2:
                    desc += res.getString(R.string.every_minute_param);
                    break;
                case 3:
                    desc += res.getString(R.string.every_hour_param);
                    break;
                case 4:
                    desc += res.getString(R.string.every_day_param);
                    break;
                case 5:
                    desc += res.getString(R.string.every_week_param);
                    break;
                case 6:
                    desc += res.getString(R.string.every_month_param);
                    break;
                case 7:
                    desc += res.getString(R.string.every_year_param);
                    break;
                default:
                    return "";
            }
            desc += ": ";
            desc += String.valueOf(occurrence.getFrequency());
        }
        // A bound of 0 means the repeat has no end. Otherwise ", " plus the lower-cased to string
        // and the formatDate text of the bound is appended.
        if (occurrence.getBound() != 0) {
            desc += ", ";
            desc += res.getString(R.string.to).toLowerCase();
            desc += " ";
            desc += formatDate(context, occurrence.getBound());
        }
        return desc;
    }

    /**
     * Type 0 means notify at the event start. Types 1 to 5 give the unit text, ": " and the
     * amount, for example the hours_before text followed by ": 2". An unknown type leaves only ":
     * " and the amount.
     */
    public static String reminderDescription(Resources res, Reminder reminder) {
        if (reminder.getType() == 0)
            return res.getString(R.string.in_time);
        String description = "";
        switch (reminder.getType()) {
            case 1: description = res.getString(R.string.minutes_before); break;
            case 2: description = res.getString(R.string.hours_before); break;
            case 3: description = res.getString(R.string.days_before); break;
            case 4: description = res.getString(R.string.weeks_before); break;
            case 5: description = res.getString(R.string.months_before); break;
        }
        description += ": ";
        description += String.valueOf(reminder.getAmount());
        return description;
    }

    /**
     * Expands a repeating event into copies whose start lies in [start, bound], where bound is
     * clipped to just before end, so a copy starting at end belongs to the next window only. Each
     * copy keeps the stored id and duration. An occurrence that starts before
     * start is left out even if it runs into the window. The repeat must advance, so param 1 loops
     * forever here.
     */
    public static ArrayList<CalendarEvent> occurrencesInRange(CalendarEvent event, long start, long end) {
        ArrayList<CalendarEvent> list = new ArrayList<>();
        long nextStart = event.getStartTime();
        // Each copy gets the stored duration, so a 90-minute event stays 90 minutes on every
        // repeat.
        long dur = event.getEndTime() - nextStart;
        long bound = event.getReminder().getBound();
        // A bound before the stored start or before the window means no occurrence can fall in
        // range; bound 0 means unbounded.
        if (bound != 0 && (bound < nextStart || bound < start)) {
            return list;
        }
        // Walks forward from the stored start one repeat at a time, and an occurrence exactly at
        // start is kept. Take a daily event first stored at 9:00 on day 1 and a window from day 10
        // 00:00 to day 11 00:00: this loop stops at day 10 9:00.
        while (nextStart < start) {
            nextStart = nextRepeat(nextStart, event.getReminder());
        }
        // Caps the window at end - 1 so the loop below keeps start <= nextStart < end; a bound
        // inside the window keeps its own value and is inclusive. In the example, day 10 9:00 is
        // added and day 11 9:00 is past the cap.
        if (bound == 0 || bound >= end) {
            bound = end - 1;
        }
        while (nextStart <= bound) {
            CalendarEvent occurrence = new CalendarEvent(event.getId(), nextStart, nextStart + dur,
                    event.getTitle(), event.getDescription(), event.getGuests(), event.getColor(),
                    event.getNotes(), event.getReminder());
            list.add(occurrence);
            nextStart = nextRepeat(nextStart, event.getReminder());
        }
        return list;
    }

    /**
     * Returns the earliest reminder time in the list that is still strictly after now. It returns
     * null when every reminder for this start has passed or the list is empty. Long.MAX_VALUE
     * marks that nothing was found, and the now calendar is reused to carry the result.
     */
    private static Calendar nextReminderTime(long startTime, ArrayList<Reminder> reminders) {
        long time = Long.MAX_VALUE;
        Calendar now = Calendar.getInstance();
        for (Reminder reminder : reminders) {
            long reminderTime = reminderTime(startTime, reminder);
            if (reminderTime < time && reminderTime > now.getTimeInMillis()) {
                time = reminderTime;
            }
        }
        if (time == Long.MAX_VALUE) {
            return null;
        }
        now.setTimeInMillis(time);
        return now;
    }

    //returns null, if no suitable time found; occurrences after the repeat's bound are not reminded of
    public static Calendar nextNotification(CalendarEvent event) {
        Calendar time = null;
        if (event.getGuests().size() == 0) {
            return time;
        }
        // Tries up to 300 occurrences in turn, starting from the stored start, until one has a
        // reminder still ahead of now. A daily event first stored ten days ago with a
        // one-hour-before reminder finds nothing for the past starts. It returns the first start
        // whose reminder time is after now. The bound is checked against each occurrence start, so
        // an occurrence starting exactly at the bound is still reminded of.
        int tries = 0;
        long startTime = event.getStartTime();
        while (time == null && tries < 300 && isWithinBound(event.getReminder().getBound(), startTime)) {
            time = nextReminderTime(startTime, event.getGuests());
            startTime = nextRepeat(startTime, event.getReminder());
            tries++;
        }
        return time;
    }

    /**
     * A bound of 0 means no end, and a time equal to the bound still counts as inside.
     */
    public static boolean isWithinBound(long bound, long time) {
        if (bound == 0)
            return true;
        if (bound < time)
            return false;
        return true;
    }

    /**
     * Param 1 counts as true. Otherwise one repeat step from start is compared with the window
     * length end - start. A weekly repeat over a one-day window gives true, and a daily repeat
     * over a three-day window gives false. The step is measured from start, so month and year
     * steps use the real length of that month.
     */
    public static boolean repeatsWithin(EventOccurrence repeat, long start, long end) {
        if (repeat.getParam() == 1) {
            return true;
        }
        long nextStart = nextRepeat(start, repeat);
        if (nextStart - start < end - start) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Matches on type and amount only, so a separate Reminder object with equal values counts as
     * present.
     */
    public static boolean containsReminder(ArrayList<Reminder> reminders, Reminder reminder) {
        for (Reminder r : reminders) {
            if (reminder.getType() == r.getType() && reminder.getAmount() == r.getAmount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the given calendar to midnight on day 1 of its own month and returns that time.
     */
    public static long startOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Like formatDate, but adds the time of day and uses the numeric date form.
     */
    public static String formatDateLong(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME |
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY |
                DateUtils.FORMAT_NUMERIC_DATE);
    }

    /**
     * True only for a span of exactly 86,400,000 ms (24 h) that starts at hour 0, minute 0 in the
     * default time zone; the seconds of the start are not checked.
     */
    public static boolean isAllDay(CalendarEvent event) {
        long duration = event.getEndTime() - event.getStartTime();
        if (duration != 24 * 60 * 60 * 1000) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(event.getStartTime());
        if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives the month abbreviation and year in the default locale, with the first character
     * upper-cased for locales whose month names are lower-case. The length check keeps charAt from
     * failing on an empty result.
     */
    public static String monthYearLabel(Context context, long time) {
        SimpleDateFormat format = new SimpleDateFormat("MMM, yyyy");
        String date = format.format(time);
        if (date.length() > 0) {
            char first = date.toUpperCase().charAt(0);
            date = first + date.substring(1, date.length());
        }
        return date;
    }
}
