/*
 * Stores long breaks in a single SQLite table with one row per break: the lesson it follows, then
 * its hours and minutes. Each public method except the updateBreak pair opens its own database and
 * closes it before returning; the updateBreak methods leave the database open. Reads scan every
 * row and match the lesson number in Java, relying on the column order from onCreate for cursor
 * indexes 0 to 2. Constructing with mode 1 empties the table; any other mode leaves it as it is.
 */
package com.jalrilio.school.initTime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class LongBreaksDbHelper extends SQLiteOpenHelper {

    private Context context;

    public LongBreaksDbHelper(Context context, int mode) {
        super(context, "LongBreaksDatabase", null, 1);
        this.context = context;
        // mode 1 starts with an empty table
        if (mode == 1) {
            clearBreaks();
        }
    }

    private Cursor queryBreaks(SQLiteDatabase db) {
        return db.rawQuery("SELECT * FROM LongBreaksDatabase", null);
    }

    /**
     * Keys must match the CREATE TABLE column names exactly, including lessonAfer.
     */
    private ContentValues toContentValues(LongBreak breakItem) {
        ContentValues cv = new ContentValues();
        cv.put("lessonAfer", breakItem.getLessonAfter());
        cv.put("durationHours", breakItem.getDurationHours());
        cv.put("durationMinutes", breakItem.getDurationMinutes());
        return cv;
    }

    /**
     * Returns the first row whose lesson equals the argument, or null when none does; rows that
     * share a lesson but differ in duration are not told apart.
     */
    public LongBreak findBreak(int lessonAfer) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = queryBreaks(sqLiteDatabase);
        while (cursor.moveToNext()) {
            int lessonAfterColumn = cursor.getInt(0);
            if (lessonAfterColumn == lessonAfer) {
                LongBreak longBreak = new LongBreak(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2));
                cursor.close();
                sqLiteDatabase.close();
                return longBreak;
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return null;
    }

    public void clearBreaks() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM LongBreaksDatabase");
        db.close();
    }

    /**
     * Rewrites only rows whose lesson, hours and minutes all equal the old break, so an old value
     * that no longer matches a row updates nothing. Any exception is shown as an error toast
     * instead of being thrown.
     */
    public void updateBreak(SQLiteDatabase sqLiteDatabase, LongBreak oldBreakItem, LongBreak newBreakItem) {
        ContentValues values = toContentValues(newBreakItem);
        try {
            sqLiteDatabase.update("LongBreaksDatabase", values, "lessonAfer = '" + oldBreakItem.getLessonAfter() + "' and durationHours = '" + oldBreakItem.getDurationHours() + "' and durationMinutes = '" + oldBreakItem.getDurationMinutes() + "'", null);
        } catch (Exception e) {
            Toasty.error(context, "Error", Toast.LENGTH_SHORT, true).show();
        }
    }

    public void updateBreak(LongBreak oldBreakItem, LongBreak newBreakItem) {
        updateBreak(getWritableDatabase(), oldBreakItem, newBreakItem);
    }

    /**
     * Returns false when SQLite reports failure with -1. No uniqueness check is made, so callers
     * choose between insert and update.
     */
    public boolean insertBreak(LongBreak breakItem) {
        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("LongBreaksDatabase", null, toContentValues(breakItem));
        db.close();
        return (result != -1);
    }

    public ArrayList<LongBreak> getAllBreaks() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = queryBreaks(sqLiteDatabase);
        ArrayList<LongBreak> longBreaks = new ArrayList<>();
        while (cursor.moveToNext()) {
            longBreaks.add(new LongBreak(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2)));
        }
        cursor.close();
        sqLiteDatabase.close();
        return longBreaks;
    }

    /**
     * Deletes every row for that lesson regardless of duration, so several breaks after one lesson
     * all go at once.
     */
    public void deleteBreaksForLesson(LongBreak breakItem) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL("DELETE FROM LongBreaksDatabase WHERE lessonAfer = '" + breakItem.getLessonAfter() + "'");
        sqLiteDatabase.close();
    }

    /**
     * Same full scan as findBreak, but it reports only whether a match exists.
     */
    public boolean hasBreakForLesson(int lesson) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = queryBreaks(sqLiteDatabase);
        while (cursor.moveToNext()) {
            int lessonAfer = cursor.getInt(0);
            if (lessonAfer == lesson) {
                cursor.close();
                sqLiteDatabase.close();
                return true;
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE LongBreaksDatabase (lessonAfer INTEGER, durationHours INTEGER, durationMinutes INTEGER)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldV, int newV) {

    }
}
