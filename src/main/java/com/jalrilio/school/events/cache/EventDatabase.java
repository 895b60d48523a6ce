/*
 * SQLite storage for calendar events in one Events table; the same name is used for the database,
 * at schema version 1. Each row holds start and end times, quoted Header and Text, reminders as a
 * JSON string, Color, Icon, and the repeat's frequency, param and bound. toContentValues writes a
 * row and readEvent reads one back by column position. Queries split rows by RepeatParam: 1 marks
 * single events and any other value a repeating one. A row whose reminder JSON cannot be parsed is
 * deleted while its query is being read, and the query returns without it.
 */
package com.jalrilio.school.events.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.events.model.CalendarEvent;
import com.jalrilio.school.events.model.Reminder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventDatabase extends SQLiteOpenHelper {
    private final static String TABLE_NAME = "Events";

    EventDatabase(Context context) {
        super(context, TABLE_NAME, null, 1);
    }

    /**
     * Reads columns by index in the order onCreate declares them, from ID at 0 to RepeatBound at
     * 10, so reordering the table or selecting anything other than * would shift every field.
     * Header and Text were stored through sqlEscapeString and pass through AppUtils.stripQuotes
     * here.
     */
    private CalendarEvent readEvent(Cursor row) throws JSONException {
        return new CalendarEvent(row.getLong(0), row.getLong(1), row.getLong(2),
                AppUtils.stripQuotes(row.getString(3)), AppUtils.stripQuotes(row.getString(4)),
                decodeReminders(row.getString(5)), row.getInt(6),
                row.getString(7), row.getInt(8), row.getInt(9), row.getLong(10));
    }

    /**
     * Stores reminders as {"data": [[amount, type], ...]}. decodeReminders reads the same pair
     * order, so amount must stay first; an empty list gives {"data":[]}.
     */
    private String encodeReminders(ArrayList<Reminder> reminders) throws JSONException {
        JSONObject main = new JSONObject();
        JSONArray remindersArr = new JSONArray();

        for (Reminder reminder : reminders) {
            JSONArray item = new JSONArray();
            item.put(reminder.getAmount());
            item.put(reminder.getType());
            remindersArr.put(item);
        }

        main.put("data", remindersArr);
        return main.toString();
    }

    /**
     * Throws JSONException on malformed text or a missing data array, and the callers treat that
     * row as corrupt and delete it.
     */
    private ArrayList<Reminder> decodeReminders(String data) throws JSONException {
        JSONObject main = new JSONObject(data);
        JSONArray remindersArr = main.getJSONArray("data");
        ArrayList<Reminder> reminders = new ArrayList<>();
        for (int i = 0; i < remindersArr.length(); i++) {
            JSONArray item = remindersArr.getJSONArray(i);
            int time = item.getInt(0);
            int type = item.getInt(1);
            reminders.add(new Reminder(time, type));
        }
        return reminders;
    }

    private ContentValues toContentValues(CalendarEvent event) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("DateStart", event.getStartTime());
        values.put("DateEnd", event.getEndTime());
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside, and that
        // quoted form is what gets stored.
        values.put("Header", DatabaseUtils.sqlEscapeString(event.getTitle()));
        values.put("Text", DatabaseUtils.sqlEscapeString(event.getDescription()));
        values.put("Notifications", encodeReminders(event.getGuests()));
        values.put("Color", event.getColor());
        values.put("Icon", event.getNotes());
        values.put("RepeatFrequency", event.getReminder().getFrequency());
        values.put("RepeatParam", event.getReminder().getParam());
        values.put("RepeatBound", event.getReminder().getBound());
        return values;
    }

    /**
     * Returns the new row id, or -1 when the reminders cannot be encoded or SQLite's insert fails.
     */
    long insertEvent(CalendarEvent event) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = toContentValues(event);
            return db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    void deleteEventById(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String QUERY = "DELETE FROM " + TABLE_NAME + " WHERE ID= '" + id + "'";
        db.execSQL(QUERY);
    }

    /**
     * Overwrites the row whose ID matches the old event with every column of the new one; returns
     * true only when at least one row changed.
     */
    boolean updateEvent(CalendarEvent event, CalendarEvent newEvent) {
        try {
            ContentValues values = toContentValues(newEvent);
            SQLiteDatabase db = this.getWritableDatabase();
            int res = db.update(TABLE_NAME, values, "ID" + " = '" + event.getId() + "'", null);
            return res > 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * ID is the primary key, so at most one row matches. Returns null when none does, or when that
     * row's JSON was bad and the row was deleted.
     */
    CalendarEvent getEvent(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE ID = '" + id + "'";
        Cursor cursor = db.rawQuery(QUERY, null);

        CalendarEvent event = null;
        while (cursor.moveToNext()) {
            try {
                event = readEvent(cursor);
            } catch (JSONException e) {
                deleteEventById(cursor.getInt(0));
            }
        }
        cursor.close();
        return event;
    }

    ArrayList<CalendarEvent> getEventsBetween(long from, long to) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns only single events that lie wholly inside the window: both DateStart >= from and
        // DateEnd <= to must hold, so an event from 23:00 to 01:00 across the from boundary is
        // left out. SQLite applies the INTEGER column affinity to the quoted numbers, so they are
        // compared as numbers.
        String QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE DateStart >= '" + from +
                "' AND DateEnd <= '" + to + "' AND " + "RepeatParam" + " = '" + 1 + "'";
        Cursor cursor = db.rawQuery(QUERY, null);
        ArrayList<CalendarEvent> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                CalendarEvent event = readEvent(cursor);
                events.add(event);
            } catch (JSONException e) {
                deleteEventById(cursor.getInt(0));
            }
        }
        cursor.close();
        return events;
    }

    void deleteEvent(CalendarEvent event) {
        deleteEventById(event.getId());
    }

    ArrayList<CalendarEvent> getSingleEventsFrom(long time) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns single events starting at or after time; their end is not checked.
        String QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE DateStart >= '" + time +
                "' AND " + "RepeatParam" + " = '" + 1 + "'";
        Cursor cursor = db.rawQuery(QUERY, null);
        ArrayList<CalendarEvent> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                CalendarEvent event = readEvent(cursor);
                events.add(event);
            } catch (JSONException e) {
                deleteEventById(cursor.getInt(0));
            }
        }
        cursor.close();
        return events;
    }

    //not including single occurrences
    ArrayList<CalendarEvent> getEventsWithBoundFrom(long time) {
        SQLiteDatabase db = this.getReadableDatabase();
        String QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + "RepeatParam" + " != '" + 1 +
                "' AND (" + "RepeatBound" + " = '" + 0 + "' OR "
                + "RepeatBound" + " >= " + "'" + time + "')";
        Cursor cursor = db.rawQuery(QUERY, null);
        ArrayList<CalendarEvent> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                CalendarEvent event = readEvent(cursor);
                events.add(event);
            } catch (JSONException e) {
                deleteEventById(cursor.getInt(0));
            }
        }
        cursor.close();
        return events;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database is first created; onUpgrade does nothing, so raising the
        // version alone leaves an existing table as it is.
        String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_NAME + " (ID INTEGER PRIMARY KEY, " +
                "DateStart" + " INTEGER, " + "DateEnd" + " INTEGER, " + "Header" + " TEXT, " + "Text" + " TEXT, " +
                "Notifications" + " TEXT, " + "Color" + " INTEGER, " + "Icon" + " TEXT, " +
                "RepeatFrequency" + " INTEGER, " + "RepeatParam" + " INTEGER, " +
                "RepeatBound" + " INTEGER)";
        db.execSQL(CREATE_EVENTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
