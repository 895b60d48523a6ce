package com.jalrilio.school.initTime;

/**
 * One long break: the lesson it follows and its duration. It is one row of LongBreaksDatabase
 * (lessonAfer, durationHours, durationMinutes).
 */
public class LongBreak {
    private int lessonAfter;
    private int durationHours;
    private int durationMinutes;

    public LongBreak(int lessonAfter, int durationHours, int durationMinutes) {
        this.lessonAfter = lessonAfter;
        this.durationHours = durationHours;
        this.durationMinutes = durationMinutes;
    }

    public int getLessonAfter() {
        return lessonAfter;
    }

    public int getDurationHours() {
        return durationHours;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }
}
