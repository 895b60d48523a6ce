/*
 * Sits between the homework screens and storage: reads the filter mode from preferences, formats
 * dates as day.month strings and loads a day's entries. Each load or check creates a new
 * HomeworkDatabaseHelper.
 */
package com.jalrilio.school.homework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeworkRepository {
    Context context;
    public HomeworkRepository(Context context) {
        this.context = context;
    }

    public static int getFilterMode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1, the mode in which the adapter shows every entry.
        return preferences.getInt("filterHM", 1);
    }

    public String formatShortDate(Calendar date) {
        String day = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from 0, hence the +1. Only the month is zero-padded, so day 5 of
        // month index 2 gives "5.03".
        String month = String.valueOf(date.get(Calendar.MONTH) + 1);
        if (month.length() == 1)
            month = "0" + month;
        return day + "." + month;
    }

    public String formatFullDate(Calendar date) {
        String day = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
        String month = String.valueOf(date.get(Calendar.MONTH) + 1);
        String year = String.valueOf(date.get(Calendar.YEAR));
        if (month.length() == 1)
            month = "0" + month;
        // The same form as formatShortDate, with the year appended after a dot.
        return day + "." + month + "." + year;
    }

    public ArrayList<HomeworkEntry> loadItems(Calendar date) {
        HomeworkDatabaseHelper db = new HomeworkDatabaseHelper(context);
        return db.getItemsForDate(date);
    }

    public boolean hasItems(Calendar date) {
        return new HomeworkDatabaseHelper(context).hasItemsOnDate(date);
    }
}
