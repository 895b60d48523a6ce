package com.jalrilio.school;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Test clock: the app reads the time through Calendar/Date/SimpleDateFormat in the default time
 * zone, so setting a default zone whose offset puts "now" at a chosen local time of day fixes the
 * time of day the app sees (the date and weekday follow from it).
 */
public final class LocalClock {
    private static TimeZone saved;

    private LocalClock() {
    }

    /** Makes the local time of day now exactly hour:minute:00. */
    public static void setTimeOfDay(int hour, int minute) {
        setTimeOfDay(hour, minute, 0);
    }

    /** Makes the local time of day now exactly hour:minute:second. */
    public static void setTimeOfDay(int hour, int minute, int second) {
        if (saved == null) saved = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        long dayMs = 24L * 60 * 60 * 1000;
        long offset = ((hour * 60L + minute) * 60 + second) * 1000 - Math.floorMod(now, dayMs);
        // A whole day either way keeps the time of day and the offset within a real zone's range.
        if (offset > dayMs / 2) offset -= dayMs;
        if (offset < -dayMs / 2) offset += dayMs;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "TestClock"));
    }

    public static void restore() {
        if (saved != null) TimeZone.setDefault(saved);
        saved = null;
    }

    /** Today's local date at 00:00 plus the given days. */
    public static Calendar midnightPlusDays(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c;
    }
}
