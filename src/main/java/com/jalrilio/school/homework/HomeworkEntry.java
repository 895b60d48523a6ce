/*
 * Holds one homework item: a date string, a slot position, the lesson, the homework text and a
 * done flag. Lesson and homework text may hold the marker "//~//" in place of apostrophes. Their
 * getters swap each marker back before returning, and equals compares date, position, done and
 * those decoded texts.
 */
package com.jalrilio.school.homework;

public class HomeworkEntry {
    private String date;
    private int position;
    private String lesson;
    private String homework;
    private boolean done;

    public HomeworkEntry(String date, int position, String lesson, String homework, boolean done) {
        this.date = date;
        this.position = position;
        this.lesson = lesson;
        this.homework = homework;
        this.done = done;
    }

    public String getDate() {
        return date;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getHomework() {
        // replaceAll treats the marker as a regular expression, but it has no special characters,
        // so it matches literally: "Tom//~//s notes" becomes "Tom's notes".
        return homework.replaceAll("//~//", "\'");
    }

    public String getLesson() {
        return lesson.replaceAll("//~//", "\'");
    }

    public int getPosition() {
        return position;
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HomeworkEntry) {
            HomeworkEntry ob = (HomeworkEntry) obj;
            // Compares the decoded texts, so an entry read back from storage equals the one typed in.
            return date.equals(ob.date) && position == ob.position && getLesson().equals(ob.getLesson()) && getHomework().equals(ob.getHomework()) && done == ob.done;
        } else
            return false;
    }
}
