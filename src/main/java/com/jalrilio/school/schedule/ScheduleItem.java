/*
 * Holds one schedule row: ID, lesson, cabinet, zero-lesson and empty flags, and an icon name. Text
 * is kept as given, which for rows read from ScheduleDatabase means apostrophes stored as the
 * //~// marker; getLesson and getCabinet turn the marker back into apostrophes.
 */
package com.jalrilio.school.schedule;

/**
 * Пункт расписания: урок, кабинет и значок
 */
public class ScheduleItem {
    private int id;
    private String lesson;
    private String cabinet;
    private boolean isZero;
    private boolean isEmpty;
    private String icon;

    /**
     * Builds from database integers, where only 1 sets a flag; 0 or any other value reads as
     * false.
     */
    public ScheduleItem(int ID, String lesson, String cabinet, int isZero, int isEmpty, String icon) {
        this.id = ID;
        this.lesson = lesson;
        this.cabinet = cabinet;
        this.isZero = (isZero == 1);
        this.isEmpty = (isEmpty == 1);
        this.icon = icon;
    }

    /**
     * Leaves icon null, which getIcon reports as an empty string.
     */
    public ScheduleItem(int id, String lesson, String cabinet, boolean isZero, boolean isEmpty) {
        this.id = id;
        this.lesson = lesson;
        this.cabinet = cabinet;
        this.isZero = isZero;
        this.isEmpty = isEmpty;
    }

    public ScheduleItem(int id, String lesson, String cabinet, boolean isZero, boolean isEmpty, String icon) {
        this.id = id;
        this.lesson = lesson;
        this.cabinet = cabinet;
        this.isZero = isZero;
        this.isEmpty = isEmpty;
        this.icon = icon;
    }

    public String getCabinet() {
        String label = cabinet;
        label = label.replace("//~//", "'");
        return label;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public String getLesson() {
        String label = lesson;
        label = label.replaceAll("//~//", "'");
        return label;
    }

    public int getId() {
        return id;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean isZero() {
        return isZero;
    }
}
