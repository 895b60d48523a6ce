/*
 * Answers schedule screens from the default SharedPreferences, from per-day ScheduleDatabase
 * stores and from time files in the app's files directory. Day codes are Calendar DAY_OF_WEEK
 * digits (Sunday 1 to Saturday 7) kept in strings. getOrderedDays rotates the week to the
 * preferred first day, getSelectedDays filters the stored working days into that order, and the
 * index and lookup methods search those strings. getWeekNumber maps the time elapsed since a
 * stored start date onto week 1 or 2. getDayColor combines the week, the day order and a file of
 * lesson start and end times to pick a past, present or future indicator colour.
 */
package com.jalrilio.school.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.jalrilio.school.R;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.dialogs.MessageDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ScheduleHelper {
    Context context;

    public ScheduleHelper(Context context) {
        this.context = context;
    }

    /**
     * The key comes from buildDayKey, so day fills the "week_" slot and week the "_day_" slot;
     * each call constructs a new ScheduleDatabase for that key.
     */
    public ScheduleDatabase getDayLessons(int day, int week) {
        String key = buildDayKey(day, week);
        return new ScheduleDatabase(context, key);
    }

    public ScheduleDatabase getLessonsByKey(String dayKey) {
        return new ScheduleDatabase(context, dayKey);
    }

    public boolean hasLessons(int week, int day) {
        // The arguments are passed on as (day, week), reversing this method's own order, so the
        // same key is reached as through getDayLessons.
        return getDayLessons(day, week).count() > 0;
    }

    public ArrayList<ScheduleItem> getLessons(int week, int day) {
        return getDayLessons(day, week).getAll();
    }

    /**
     * Returns 1 when no start date is stored or the schedule has one week; otherwise the
     * dd.MM.yyyy start date anchors a two-week cycle, and needInSettings decides whether the
     * swapWeeks preference applies.
     */
    public int getWeekNumber(boolean needInSettings){
        long differenceTime;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String dateBeginning = sp.getString("firstWeekDate", null);
        if (dateBeginning == null) {
            return 1;
        } else if (sp.getInt("totalWeeks", 1) == 1) {
            return 1;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Date dateOfFirstWeek;
        try {
            dateOfFirstWeek = sdf.parse(dateBeginning);
            differenceTime = System.currentTimeMillis() - dateOfFirstWeek.getTime();
            // For a start date in the future, a week is subtracted before taking the absolute
            // value: 3 days ahead gives |-3 - 7| = 10 days, which lands in week 2.
            if (differenceTime < 0) {
                differenceTime = Math.abs(differenceTime - TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS));
            }
        }catch(ParseException e){
            showMessage("Unexcepted error in setting week. Send screenshot to support@mail.example please");
            return 1;
        }

        // Reduces the elapsed time modulo the two-week cycle; 14 days in milliseconds
        // (1,209,600,000) still fits in an int. For example, 16 days elapsed leaves 2 days, which
        // is week 1.
        int twoWeeksMs = (int) TimeUnit.MILLISECONDS.convert(14, TimeUnit.DAYS);
        while (differenceTime >= twoWeeksMs) {
            differenceTime = differenceTime - twoWeeksMs;
        }

        int weekNumber;
        int weekMs = (int) TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
        // The test is strictly greater, so exactly 7 days into the cycle still counts as week 1,
        // while 10 days gives week 2.
        if (differenceTime > weekMs) {//Second week
            weekNumber = 2;
        } else {//First week
            weekNumber = 1;
        }
        boolean swapWeeks = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("swapWeeks", false);
        // Swaps only when the caller asks for it; getCurrentWeek passes true.
        if(needInSettings&&swapWeeks){
            if(weekNumber==1)
                weekNumber = 2;
            else if(weekNumber==2)
                weekNumber = 1;
        }
        return weekNumber;
    }

    /**
     * For each selected day code, counts the lessons in the store whose "week_" slot holds the
     * given value and whose "_day_" slot holds that code. When the item at index 1 is flagged
     * zero, it is left out of that day's count, and if any day has one, a single slot is added
     * back to the maximum: 5 regular lessons plus a zero lesson give 6.
     */
    public int getMaxLessons(int day) {
        int maxCount = 0;
        String daysMainKey = getSelectedDays();
        boolean hasZero = false;
        for (int i = 0; i < daysMainKey.length(); i++) {
            String day_open_key = Character.toString(daysMainKey.charAt(i));
            int weekDay = Character.getNumericValue(day_open_key.charAt(0));
            ScheduleDatabase database = getDayLessons(day, weekDay);
            int lessonsCount = database.count();
            if (lessonsCount > 0) {
                boolean firstLessonZero = database.getItem(1).isZero();
                if (!hasZero)
                    hasZero = firstLessonZero;
                if (firstLessonZero)
                    lessonsCount--;
            }
            if (lessonsCount > maxCount) {
                maxCount = lessonsCount;
            }
        }
        if (hasZero)
            maxCount++;
        return maxCount;
    }

    public int getTotalWeeks(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("totalWeeks", 1);
    }

    public int getCurrentWeek(){
        return getWeekNumber(true);
    }

    public int getTodayWeekday(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Returns whether day1 comes later than day2 in the ordered week, and always false for a
     * one-week schedule; a code missing from the order gets index -1 and so sorts first.
     */
    public boolean isAfterInWeek(int day1, int day2){
        if (getTotalWeeks() == 1)
            return false;

        String ordered = getOrderedDays();
        int u = ordered.indexOf(String.valueOf(day1));
        int lessDay = ordered.indexOf(String.valueOf(day2));
        return u > lessDay;
    }

    public int getDayIndex(int day) {
        return findDayIndex(true, day);
    }

    /**
     * Falls back to today's weekday when no days are selected or position is -1, and wraps a
     * position past the end to the first selected day.
     */
    public int getDayAt(int position) {
        String days = getSelectedDays();
        if (days.equals("no")||position == -1){
            return getTodayWeekday();
        } else if (position>=days.length()) {
            return Character.getNumericValue(days.charAt(0));
        }
        return Character.getNumericValue(days.charAt(position));
    }
    
    public int getDayColor(int selectedWeek, int day, int todayWeek){
        // Lesson n is read from the time file as a start line at index 2n-2 and an end line at
        // index 2n-1.
        int lessonNumber = selectedWeek + 1;
        int passedIndicatorId = R.color.indicator_past;
        int todayIndicatorId = R.color.indicator_present;
        int futureIndicatorId = R.color.indicator_future;

        //Another week than the current one, or a one-week schedule, is shown as upcoming
        if(getCurrentWeek() == 1 && todayWeek == 2
                || getCurrentWeek() == 2 && todayWeek == 1
                || getTotalWeeks()==1)
            return ContextCompat.getColor(context, futureIndicatorId);

        // Compares today with the first selected day at or after it (see findDayIndex); if today
        // sits later in the order than that day, the day shows as future.
        if (isAfterInWeek(getTodayWeekday(),getDayAt(getDayIndex(getTodayWeekday()))))
            return ContextCompat.getColor(context, futureIndicatorId);

        // Uses the per-day time file, falling back to clock.txt when that file is missing or
        // empty; with neither file, the day counts as past.
        File file = new File(context.getFilesDir(), "/TimeToEnd_day_" + String.valueOf(day) + ".txt");

        if (!file.exists()||AppUtils.readFileLines(file).length==0)
            file = new File(context.getFilesDir(), "/clock.txt");

        if (!file.exists()) {
            return ContextCompat.getColor(context, passedIndicatorId);
        }

        String orderedFild = getOrderedDays();
        Calendar calendar = Calendar.getInstance();
        String todayWeekDay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        // Days after today in the ordered week are future and days before it are past; only
        // today's own day reads the lesson times.
        if(orderedFild.indexOf(todayWeekDay) < orderedFild.indexOf(String.valueOf(day))){
            return ContextCompat.getColor(context, futureIndicatorId);
        }else if(orderedFild.indexOf(todayWeekDay) > orderedFild.indexOf(String.valueOf(day))){
            return ContextCompat.getColor(context, passedIndicatorId);
        }else if(orderedFild.indexOf(todayWeekDay) == orderedFild.indexOf(String.valueOf(day))) {
            String[] strings = AppUtils.readFileLines(file);
            // For example, lessonNumber 3 needs at least 6 lines, reading index 4 as its start and
            // index 5 as its end.
            if(strings.length<lessonNumber*2||strings.length==0){
                return ContextCompat.getColor(context, passedIndicatorId);
            }
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            // Formatting the current time and parsing it back drops the date, so it compares with
            // the file's time-of-day values.
            String curTime = format.format(calendar.getTime());
            try {
                Date dateCur = format.parse(curTime);
                Date time0 = format.parse(strings[(lessonNumber - 1) * 2]);
                Date timeLast = format.parse(strings[lessonNumber * 2 - 1]);
                if(dateCur.compareTo(time0)<0){
                    return ContextCompat.getColor(context, futureIndicatorId);
                }else if(lessonNumber>1 && dateCur.compareTo(format.parse(strings[lessonNumber * 2 - 2]))>=0&&dateCur.compareTo(time0)<0) {
                    return ContextCompat.getColor(context, todayIndicatorId);
                }else if (dateCur.compareTo(time0)>=0&&dateCur.compareTo(timeLast)<0) {
                    return ContextCompat.getColor(context, todayIndicatorId);
                }else if (dateCur.compareTo(timeLast)>0) {
                    return ContextCompat.getColor(context, passedIndicatorId);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Parse failures, and a time exactly at a lesson's end, fall through to past.
        return ContextCompat.getColor(context, passedIndicatorId);
    }
    
    /**
     * Takes the last line of the per-day file, or of clock.txt, as the day's end time, and returns
     * true only when the current time of day is strictly later; missing, empty or unparsable files
     * give false.
     */
    public boolean isDayFinished(int day) {
        File file = new File(context.getFilesDir(), "/TimeToEnd_day_" + String.valueOf(day) + ".txt");
        if (!file.exists() || file.length() == 0) {
            file = new File(context.getFilesDir(), "/clock.txt");
        }
        if (file.exists() && file.length() != 0) {
            String[] strings = AppUtils.readFileLines(file);
            if (strings.length != 0) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                Calendar calendar1 = Calendar.getInstance();
                String cur = format.format(calendar1.getTime());
                try {
                    Date curDate = format.parse(cur);
                    Date finishDate = format.parse(strings[strings.length - 1]);
                    if (curDate.compareTo(finishDate) > 0)
                        return true;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * When checkForCurrentWeek is false, week is replaced by the day number of the second
     * localized day name. The result is that day's index in getSelectedDays, else the index of the
     * next selected day in the ordered week, else 0. Example: with "246" selected, asking for 3
     * walks "2345671" from '3' to '4' and returns 1.
     */
    public int findDayIndex(boolean checkForCurrentWeek, int week){
        int indexOfSecond;
        if(!checkForCurrentWeek){
            String[] daysOfWeek = AppUtils.getLocalizedResources(context).getStringArray(R.array.days);
            week = AppUtils.getDayNumber(daysOfWeek[1], context);
        }
        String days = getSelectedDays();
        if(days.contains(String.valueOf(week))){
            indexOfSecond = days.indexOf(String.valueOf(week));
        } else {
            String ordered = getOrderedDays();
            int u = ordered.indexOf(String.valueOf(week));
            for (; u < ordered.length(); u++) {
                String x = Character.toString(ordered.charAt(u));
                if(days.contains(x)) {
                    indexOfSecond = days.indexOf(x);
                    return indexOfSecond;
                }
            }
            indexOfSecond = 0;
        }
        return indexOfSecond;
    }

    public String getOrderedDays(){
        // The Calendar codes in Monday-first order give "2345671".
        String DAYS_OF_WEEK = String.valueOf(Calendar.MONDAY) + Calendar.TUESDAY + Calendar.WEDNESDAY + Calendar.THURSDAY + Calendar.FRIDAY + Calendar.SATURDAY + Calendar.SUNDAY;
        int defaultValue = Calendar.MONDAY;
        if(AppUtils.isRtlLocale(context))
            defaultValue = Calendar.SATURDAY;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String num = String.valueOf(sp.getInt("first_day_of_week", defaultValue));

        // A stored first day of 7 (Saturday, the default for RTL locales) rotates the order to
        // "7123456"; a value not found in the string leaves the Monday order.
        if(!DAYS_OF_WEEK.contains(num)) return DAYS_OF_WEEK;

        String newWeek = "";
        for (int i = DAYS_OF_WEEK.indexOf(num); i < DAYS_OF_WEEK.length(); i++) {
            newWeek += Character.toString(DAYS_OF_WEEK.charAt(i));
        }
        for (int i = 0; i < DAYS_OF_WEEK.indexOf(num); i++) {
            newWeek += Character.toString(DAYS_OF_WEEK.charAt(i));
        }
        return newWeek;
    }

    /**
     * Returns "no" when the preference is missing or equals "no"; otherwise keeps only the stored
     * codes, in ordered-week order, so "642" with a Monday start becomes "246".
     */
    public String getSelectedDays(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String daysMainKey = "no";
        if(sp.contains("days")&&!sp.getString("days", "no").equals("no")) {
            String defaultDays = String.valueOf(Calendar.MONDAY)
                    + Calendar.TUESDAY + Calendar.WEDNESDAY + Calendar.THURSDAY + Calendar.FRIDAY;
            String works = sp.getString("days", defaultDays);
            String orderedString = getOrderedDays();
            daysMainKey = "";
            for(int i = 0; i < orderedString.length(); i++) {
                String day = Character.toString(orderedString.charAt(i));
                if(works.contains(day)) daysMainKey += day;
            }
        }
        return daysMainKey;
    }

    /**
     * Builds "week_<day>_day_<week>"; for example, (1, 3) gives "week_1_day_3".
     */
    public String buildDayKey(int day, int week){
        return "week_"+String.valueOf(day) + "_day_" + String.valueOf(week);
    }

    public void showMessage(String s){
        MessageDialog dialog = new MessageDialog(context, s);
        dialog.show();
    }
}
