/*
 * Stores homework entries in one SQLite table, HOMEWORK_RECORDS, with the columns date, ID,
 * lesson, homework and isDone; ID numbers the entries of one date. Lesson and homework text are
 * written with single quotes replaced by "//~//". Rows are found again by matching all five
 * columns against an entry, so updates and deletes need the entry exactly as it was read. Every
 * write refreshes the homework widget and then releases a BackupManager. Date keys are
 * formatDayMonth plus "." plus the year, and opening a version 1 database rewrites its rows into
 * the escaped form.
 */
package com.jalrilio.school.homework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.startup.BackupManager;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeworkDatabaseHelper extends SQLiteOpenHelper {
    private Context appContext;
    private String logTag = "DB_ACTION";

    public HomeworkDatabaseHelper(Context context) {
        // Version 2: a database created at version 1 runs onUpgrade when it is first opened.
        super(context, "HOMEWORK_RECORDS", null, 2);
        appContext = context;
    }

    private Cursor queryAll(SQLiteDatabase db) {
        // Takes the database as an argument, because calling getWritableDatabase from inside
        // onUpgrade would recurse into the open already in progress.
        return db.rawQuery("SELECT * FROM HOMEWORK_RECORDS", null);
    }

    private Cursor queryByDateAndLesson(String key, String lesson) {
        // The lesson must already be in its escaped stored form; hasItem escapes it before
        // calling.
        return this.getWritableDatabase().rawQuery("SELECT * FROM HOMEWORK_RECORDS WHERE date = '" + key + "' and lesson = '" + lesson + "'", null);
    }

    private String formatDateKey(Calendar date) {
        return AppUtils.formatDayMonth(date) + "." + date.get(Calendar.YEAR);
    }

    // Single quotes are stored as "//~//" so that they never end up inside the SQL literals
    private ContentValues toContentValues(HomeworkEntry item) {
        ContentValues data = new ContentValues();
        data.put("date", item.getDate());
        data.put("ID", item.getPosition());
        data.put("lesson", item.getLesson().replaceAll("'", "//~//"));
        Log.d(logTag, "addData: Adding " + item.getLesson() + " to HOMEWORK_RECORDS");
        data.put("homework", item.getHomework().replaceAll("'", "//~//"));
        Log.d(logTag, "addData: Adding " + item.getHomework() + " to HOMEWORK_RECORDS");
        data.put("isDone", item.isDone() ? 1 : 0);
        return data;
    }

    public ArrayList<HomeworkEntry> getItemsForDate(String key) {
        Cursor query = this.getWritableDatabase().rawQuery("SELECT * FROM HOMEWORK_RECORDS WHERE date = '" + key + "'", null);
        ArrayList<HomeworkEntry> items = new ArrayList<>();
        while (query.moveToNext()) {
            HomeworkEntry item;
            // Cursor columns 0 to 4 follow the CREATE TABLE order, which SELECT * keeps. Text
            // comes back in its stored, escaped form.
            item = new HomeworkEntry(query.getString(0), query.getInt(1), query.getString(2), query.getString(3), query.getInt(4) == 1);
            items.add(item);
        }
        query.close();
        return items;
    }

    public ArrayList<HomeworkEntry> getItemsForDate(Calendar date) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The same lookup as the String overload, with the key built from the Calendar by
        // formatDateKey.
        String query = "SELECT * FROM HOMEWORK_RECORDS WHERE date = '" + formatDateKey(date) + "'";
        ArrayList<HomeworkEntry> items = new ArrayList<>();
        Cursor c = db.rawQuery(query, null);
        while (c.moveToNext()) {
            HomeworkEntry item;
            item = new HomeworkEntry(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4) == 1);
            items.add(item);
        }
        c.close();
        return items;
    }

    public void updateItem(HomeworkEntry oldItem, HomeworkEntry newItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues data = toContentValues(newItem);
        // The old entry's text is escaped the same way as on write, so the condition can match the
        // stored row. If nothing matches, no row changes and no error is raised.
        String str = String.valueOf(db.update("HOMEWORK_RECORDS", data, "date= '" + oldItem.getDate() + "' and ID = '" + (oldItem.getPosition()) + "' and lesson = '" + oldItem.getLesson().replaceAll("'", "//~//") + "' and homework = '" + oldItem.getHomework().replaceAll("'", "//~//") + "' and isDone = '" + (oldItem.isDone() ? 1 : 0) + "'", null));
        AppUtils.updateHomeworkWidget(appContext);
        new BackupManager(appContext).release();
    }

    public boolean addItem(HomeworkEntry item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues data = toContentValues(item);
        long success = db.insert("HOMEWORK_RECORDS", null, data);
        AppUtils.updateHomeworkWidget(appContext);
        new BackupManager(appContext).release();
        // SQLiteDatabase.insert returns -1 on failure, which becomes false.
        return (success != -1);
    }

    public boolean hasItem(String date, String lesson) {
        Cursor data = queryByDateAndLesson(date, lesson.replaceAll("'", "//~//"));
        boolean hasData = data.getCount() > 0;
        data.close();
        return hasData;
    }

    public void deleteItem(HomeworkEntry item) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose five columns all equal the item's values.
        db.execSQL("DELETE FROM HOMEWORK_RECORDS WHERE date= '" + item.getDate() + "' and ID = '" + (item.getPosition()) + "' and lesson = '" + item.getLesson().replaceAll("'", "//~//") + "' and homework = '" + item.getHomework().replaceAll("'", "//~//") + "' and isDone = '" + (item.isDone() ? 1 : 0) + "'");

        // Renumber the remaining entries of that date
        ArrayList<HomeworkEntry> subEntries = getItemsForDate(item.getDate());
        // The remaining rows get IDs 0, 1, 2 and so on, in the order the query returns them. For
        // example, IDs 0, 1 and 2 with 1 deleted become 0 and 1.
        int subId = 0;
        for (int i = 0; i < subEntries.size(); i++) {
            ContentValues data = new ContentValues();
            HomeworkEntry subItem = subEntries.get(i);
            data.put("date", subItem.getDate());
            data.put("ID", subId++);
            data.put("lesson", subItem.getLesson());
            data.put("homework", subItem.getHomework());
            data.put("isDone", subItem.isDone());
            // Each row is matched by its old ID and values as read, so it is updated only once.
            db.update("HOMEWORK_RECORDS", data, "date = '" + subItem.getDate() + "' and ID = '" + subItem.getPosition() + "' and lesson = '" + subItem.getLesson().replaceAll("'", "//~//") + "' and homework = '" + subItem.getHomework().replaceAll("'", "//~//") + "' and isDone = '" + (subItem.isDone() ? 1 : 0) + "'", null);
        }
        AppUtils.updateHomeworkWidget(appContext);
        new BackupManager(appContext).release();
    }

    public boolean hasItemsOnDate(Calendar date) {
        Cursor records = this.getReadableDatabase().rawQuery("SELECT * FROM HOMEWORK_RECORDS WHERE date = '" + formatDateKey(date) + "'", null);
        // True when at least one row has the date key for the given day.
        boolean isEmpty = !(records.getCount() > 0);
        records.close();
        return !isEmpty;
    }

    /**
     * Uses bound arguments, with the lesson escaped to its stored form as in hasItem. A matching
     * row must exist; otherwise reading the empty cursor throws. When several rows match, the
     * first is returned.
     */
    public HomeworkEntry findItem(HomeworkEntry item) {
        Cursor cursor = this.getWritableDatabase().rawQuery("SELECT * FROM HOMEWORK_RECORDS WHERE date = ? and lesson = ?", new String[]{item.getDate(), item.getLesson().replaceAll("'", "//~//")});
        cursor.moveToFirst();
        HomeworkEntry item1 = new HomeworkEntry(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) == 1);
        cursor.close();
        return item1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indexes 0 to 4 that every reader uses.
        String createTable = "CREATE TABLE HOMEWORK_RECORDS (date TEXT, ID INTEGER, lesson TEXT, homework TEXT, isDone INTEGER)";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HomeworkEntry oldEntry;
        if (oldVersion < 2) {
            // Version 2 stores single quotes escaped as "//~//"
            Cursor cursor = queryAll(db);
            while (cursor.moveToNext()) {
                oldEntry = new HomeworkEntry(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) == 1);
                ContentValues newData = new ContentValues();
                newData.put("date", oldEntry.getDate());
                newData.put("ID", oldEntry.getPosition());
                newData.put("lesson", oldEntry.getLesson().replaceAll("'", "//~//"));
                newData.put("homework", oldEntry.getHomework().replaceAll("'", "//~//"));
                newData.put("isDone", oldEntry.isDone() ? 1 : 0);
                // The bound arguments match the old, unescaped values exactly, including any
                // single quote, so each row is found and rewritten in escaped form.
                db.update("HOMEWORK_RECORDS", newData, "date = ? and ID = ? and lesson = ? and homework = ? and isDone = ? ", new String[]{oldEntry.getDate(), String.valueOf(oldEntry.getPosition()), oldEntry.getLesson(), oldEntry.getHomework(), String.valueOf(oldEntry.isDone() ? 1 : 0)});
                new BackupManager(appContext).release();
            }
            cursor.close();
        }
    }
}
