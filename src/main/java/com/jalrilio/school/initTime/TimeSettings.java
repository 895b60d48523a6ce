/*
 * Reads the school-day timing setup from the default SharedPreferences, falling back to a default
 * for each key that is not stored, and reads long breaks through LongBreaksDbHelper. It also
 * handles "HH:MM" strings: formatTime builds them, addTimes sums two of them and
 * formatTimeForLesson swaps in a long break's duration for a given lesson. The four zero-lesson
 * time getters report 0 unless hasZeroLessons is true.
 */
package com.jalrilio.school.initTime;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jalrilio.school.analytics.AnalyticsLogger;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class TimeSettings {
    Context context;
    SharedPreferences preferences;

    public TimeSettings(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Fetches the preferences again, so the getters read what the wizard has just saved.
     */
    public void loadSettings() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getBreaksDurationHours() {
        return preferences.getInt("breaksDurationHours", 0);
    }

    /**
     * Zero-pads each part below 10: formatTime(8, 5) gives "08:05", and formatTime(14, 30) gives
     * "14:30".
     */
    public String formatTime(int hours, int minutes) {
        String result = "";
        if (hours < 10) {
            result += "0";
        }
        result += String.valueOf(hours);
        result += ":";
        if (minutes < 10) {
            result += "0";
        }
        result += String.valueOf(minutes);
        return result;
    }

    /**
     * Returns null for sums of 24:00 or more instead of wrapping past midnight. On any parse
     * failure, such as a missing colon or a non-number, it shows an error toast, logs both inputs
     * to analytics and also returns null, so callers must handle null.
     */
    public String addTimes(String firstString, String secondString) {
        try {
            String[] first = firstString.split(":");
            String[] second = secondString.split(":");
            int hours = Integer.valueOf(first[0]) + Integer.valueOf(second[0]);
            int minutes = Integer.valueOf(first[1]) + Integer.valueOf(second[1]);
            // A loop, so minutes carry however large they are: "08:30" plus "00:45" gives 8 h 75
            // min, which becomes 9 h 15 min, returned as "09:15".
            while (minutes >= 60) {
                hours += 1;
                minutes -= 60;
            }
            if (hours >= 24) {
                return null;
            }
            return formatTime(hours, minutes);
        } catch (Exception e) {
            final boolean showIcon = true;
            Toasty.error(context, "Unexpected error. We'll fix it soon", Toast.LENGTH_SHORT, showIcon).show();
            AnalyticsLogger.logTimeError(context, firstString, secondString);
            return null;
        }
    }

    /**
     * Returns the duration of the first break whose getLessonAfter equals i, formatted "HH:MM",
     * otherwise the passed result unchanged, so callers pass the regular break time as the
     * fallback. Example: a break after lesson 3 lasting 0 h 30 min with i = 3 gives "00:30".
     */
    public String formatTimeForLesson(String result, ArrayList<LongBreak> breaks, int i) {
        for (int j = 0; j < breaks.size(); j++) {
            LongBreak b = breaks.get(j);
            if (b.getLessonAfter() == i) {
                result = formatTime(b.getDurationHours(), b.getDurationMinutes());
                break;
            }
        }
        return result;
    }

    public int getBreaksDurationMinutes() {
        return preferences.getInt("breaksDurationMinutes", 20);
    }

    public int getFirstLessonStartHour() {
        return preferences.getInt("firstLessonStartHour", 8);
    }

    public int getFirstLessonStartMinute() {
        return preferences.getInt("firstLessonStartMinute", 30);
    }

    public int getLessonsDurationHours() {
        return preferences.getInt("lessonsDurationHours", 0);
    }

    public int getLessonsDurationMinutes() {
        return preferences.getInt("lessonsDurationMinutes", 45);
    }

    public ArrayList<LongBreak> getBreaks() {
        // Builds a new LongBreaksDbHelper on every call and returns its getAllBreaks result;
        // nothing is cached in this class.
        return new LongBreaksDbHelper(context, 2).getAllBreaks();
    }

    public int getLessonsCount() {
        // Returns -1 when no count is stored. Whether a count was set is kept under the separate
        // "LessonsCountSet" flag, and the capitalised key must match exactly where it is written.
        return preferences.getInt("LessonsCount", -1);
    }

    public int getZeroLessonEndHour() {
        // The stored value is replaced by 0 when hasZeroLessons is false, so callers see 0
        // whatever is stored; the next three getters follow the same rule.
        int result = preferences.getInt("zeroLessonEndHour", 0);
        if (!hasZeroLessons()) {
            result = 0;
        }
        return result;
    }

    public int getZeroLessonEndMinute() {
        int result = preferences.getInt("zeroLessonEndMinute", 0);
        if (!hasZeroLessons()) {
            result = 0;
        }
        return result;
    }

    public int getZeroLessonHour() {
        int result = preferences.getInt("zeroLessonHour", 0);
        if (!hasZeroLessons()) {
            result = 0;
        }
        return result;
    }

    public int getZeroLessonMinute() {
        int result = preferences.getInt("zeroLessonMinute", 0);
        if (!hasZeroLessons()) {
            result = 0;
        }
        return result;
    }

    public boolean hasZeroLessons() {
        // Defaults to true when the key has never been written.
        return preferences.getBoolean("hasZeroLessons", true);
    }

    public boolean isLessonsCountSet() {
        return preferences.getBoolean("LessonsCountSet", false);
    }
}
