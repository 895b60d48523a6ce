/*
 * Stores one list of schedule items in an SQLite table whose name is also the database name.
 * insertItem and deleteItem keep item IDs as a sequence without gaps, starting at 0 when the first
 * row is a zero lesson and otherwise at 1. Apostrophes in lesson and cabinet are written as the
 * //~// marker and turned back by ScheduleItem's getters. insertItem, replaceItem and deleteItem
 * each refresh the schedule widget and report the table to BackupManager afterwards.
 */
package com.jalrilio.school.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.startup.BackupManager;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

/**
 * Класс, осуществляющий доступ к данным БД.
 */
public class ScheduleDatabase extends SQLiteOpenHelper {
    private String tableName;
    private Context context;
    private String tag="DB_ACTION";

    /**
     * Passing the table name as the database name gives each table its own database, at schema
     * version 4.
     */
    public ScheduleDatabase(Context context, String table_name) {
        super(context, table_name, null, 4);
        this.context = context;
        this.tableName = table_name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Other methods read columns by position, 0 for ID through 5 for icon, so this order must
        // match those reads.
        String query = "CREATE TABLE "+tableName+" (ID INTEGER, lesson TEXT, cabinet TEXT, isZero " +
                "INTEGER, isEmpty INTEGER, icon TEXT)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative, so a version 1 database runs all three blocks in order. This
        // one copies rows through a renamed table so the old isWindow column becomes isZero.
        if(oldVersion<2) {
            String upgradeQuery1 = "ALTER TABLE " + tableName + " RENAME TO " + tableName + "_orig";
            String upgradeQuery2 = "CREATE TABLE " + tableName + " (ID INTEGER, lesson TEXT, " +
                    "cabinet TEXT, isZero INTEGER, isEmpty INTEGER)";
            String upgradeQuery3 = "INSERT INTO " + tableName + "(ID, lesson, cabinet, isZero, isEmpty) " +
                    "SELECT ID, lesson, cabinet, isWindow, isEmpty FROM " + tableName + "_orig";
            String upgradeQuery4 = "DROP TABLE " + tableName + "_orig";

            db.execSQL(upgradeQuery1);
            db.execSQL(upgradeQuery2);
            db.execSQL(upgradeQuery3);
            db.execSQL(upgradeQuery4);
        }
        // Adds the icon column by the same copy; copied rows get a null icon, which
        // ScheduleItem.getIcon reports as empty.
        if(oldVersion<3) {
            String upgrade1 = "ALTER TABLE "+tableName+" RENAME TO "+tableName+"_orig";
            String upgrade2 = "CREATE TABLE "+tableName+" (ID INTEGER, lesson TEXT, cabinet TEXT, " +
                    "isZero INTEGER, isEmpty INTEGER, icon TEXT)";
            String upgrade3 = "INSERT INTO "+tableName+"(ID, lesson, cabinet, isZero, isEmpty) " +
                    "SELECT ID, lesson, cabinet, isZero, isEmpty FROM "+tableName+"_orig";
            String upgrade4 = "DROP TABLE "+tableName+"_orig";

            db.execSQL(upgrade1);
            db.execSQL(upgrade2);
            db.execSQL(upgrade3);
            db.execSQL(upgrade4);
        }
        // Rewrites each row so apostrophes are stored as the marker, e.g. lesson O'Neil becomes
        // O//~//Neil; the where arguments come from the getters, which return the plain text still
        // stored. Rows are read through the db passed in rather than getAll, which would open the
        // database through this helper again during the upgrade.
        if(oldVersion<4) {
            Cursor cursor = selectAll(db);
            while (cursor.moveToNext()) {
                ScheduleItem scheduleItem = new ScheduleItem(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getString(5));
                ContentValues contentValues = new ContentValues();
                Integer isZero = 0, isEmpty = 0;
                if(scheduleItem.isZero()) isZero = 1;
                if(scheduleItem.isEmpty()) isEmpty = 1;

                contentValues.put("ID", scheduleItem.getId());
                String name = scheduleItem.getLesson();
                name = name.replaceAll("'", "//~//");
                contentValues.put("lesson", name);
                String cabinet = scheduleItem.getCabinet();
                cabinet = cabinet.replaceAll("'", "//~//");
                contentValues.put("cabinet", cabinet);
                contentValues.put("isZero", isZero);
                contentValues.put("isEmpty", isEmpty);
                contentValues.put("icon", scheduleItem.getIcon());

                String whereClause = "ID = ? and lesson = ? and cabinet = ? and isZero = ? and " +
                        "isEmpty = ? ";
                String[] args = new String[] {
                        String.valueOf(scheduleItem.getId()), scheduleItem.getLesson(),
                        scheduleItem.getCabinet(), String.valueOf(isZero), String.valueOf(isEmpty)
                };
                db.update(tableName, contentValues, whereClause, args);
            }
            cursor.close();
        }
    }

    private Cursor selectAll(SQLiteDatabase db) {
        String query = "SELECT * FROM "+tableName;
        return db.rawQuery(query, null);
    }

    /**
     * Finds the old row by all five stored values, with apostrophes and flags (true as 1) encoded
     * as they were written, and overwrites it with the new item, ID included. An exception only
     * shows an error toast; the widget refresh and backup report still run.
     */
    private void updateItem(SQLiteDatabase db, ScheduleItem oldItem, ScheduleItem newItem) {
        ContentValues contentValues = toContentValues(newItem);
        Integer isZero = 0, isEmpty = 0;
        if(oldItem.isZero()) isZero = 1;
        if(oldItem.isEmpty()) isEmpty = 1;

        try {
            String lesson = oldItem.getLesson();
            String cabinet = oldItem.getCabinet();
            lesson = lesson.replaceAll("'", "//~//");
            cabinet = cabinet.replaceAll("'", "//~//");
            String whereClause = "ID = '" + oldItem.getId() + "' and lesson = '" +lesson+"' and " +
                    "cabinet = '"+cabinet+"' and isZero = '"+isZero+"' and isEmpty = '"+isEmpty+"'";

            db.update(tableName, contentValues, whereClause, null);
        } catch (Exception e) {
            Toasty.error(context, "Error", Toast.LENGTH_SHORT, true).show();
        }

        AppUtils.updateScheduleWidget(context);

        BackupManager backupManager = new BackupManager(context);
        backupManager.onBackupStatus(tableName);
    }

    /**
     * The ID put here is the item's own; insertItem replaces it.
     */
    private ContentValues toContentValues(ScheduleItem item) {
        Integer    isZero  = 0, isEmpty = 0;
        if(item.isZero()) isZero = 1;
        if(item.isEmpty()) isEmpty = 1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID"      , item.getId());
        String name = item.getLesson();
        name = name.replaceAll("'", "//~//");
        contentValues.put("lesson"  , name);
        Log.d(tag, "addData: Adding "+item.getLesson()+" to " + tableName);
        String cabinet = item.getCabinet();
        cabinet = cabinet.replaceAll("'", "//~//");
        contentValues.put("cabinet" , cabinet);
        Log.d(tag, "addData: Adding "+item.getCabinet()+" to " + tableName);
        contentValues.put("isZero"  , isZero);
        contentValues.put("isEmpty" , isEmpty);
        contentValues.put("icon"    , item.getIcon());
        return contentValues;
    }

    /**
     * rowID is a 1-based position in read order, not the ID column, so getItem(1) returns the
     * first row read; a value above the row count returns null.
     */
    public ScheduleItem getItem(int rowID) {
        ArrayList<ScheduleItem> items = getAll();

        if(rowID>items.size()) return null;
        return items.get(rowID-1);
    }

    /**
     * возвращает все данные о пунктах расписания
     * @return пункты
     */
    public ArrayList<ScheduleItem> getAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = selectAll(db);

        ArrayList<ScheduleItem> rows = new ArrayList<>();
        while(cursor.moveToNext()) {
            ScheduleItem item = new ScheduleItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getInt(4), cursor.getString(5));

            rows.add(item);
        }
        cursor.close();

        return rows;
    }

    /**
     * замена в таблице oldItem на newItem
     * @param oldItem то что следует заменить
     * @param newItem то что следует поставить
     */
    public void replaceItem(ScheduleItem oldItem, ScheduleItem newItem) {
        SQLiteDatabase db = getWritableDatabase();
        updateItem(db, oldItem, newItem);
    }

    /**
     * Добавление пункта расписания item.
     * @param item данные для добавления
     * @return true, если запись добавлена
     */
    public boolean insertItem(ScheduleItem item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = toContentValues(item);
        // If the first row is a zero lesson, IDs start at 0 and the new ID is count; an empty
        // table given a zero item also gets count, 0. Otherwise IDs start at 1 and the new ID is
        // count+1: an empty table and a normal item give 1, and rows 1,2,3 give 4 even for a zero
        // item.
        if(!hasZeroFirst()&&(!item.isZero()||count()>0)) {
            contentValues.put("ID", count()+1);
        } else {
            contentValues.put("ID", count());
        }

        long result = db.insert(tableName, null, contentValues);

        AppUtils.updateScheduleWidget(context);

        BackupManager backupManager = new BackupManager(context);
        backupManager.onBackupStatus(tableName);
        // insert returns -1 on failure; the widget and backup steps have run either way.
        if(result==-1)
            return false;
        else
            return true;
    }

    public int count() {
        SQLiteDatabase db = getReadableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(db, tableName);
        return (int)numRows;
    }

    public void deleteItem(ScheduleItem item) {
        SQLiteDatabase db = this.getWritableDatabase();

        String ID = String.valueOf(item.getId());

        // Removes every row that carries this ID.
        String query = "DELETE FROM " + tableName + " WHERE ID = '" + ID + "'";
        Log.d(tag, "deleteName: Deleting " + item.getLesson() + " from database.");
        Log.d(tag, "deleteName: query: " + query);
        db.execSQL(query);

        // Renumbers the remaining rows in read order, from 0 if the first is now a zero lesson and
        // otherwise from 1: deleting ID 2 from 1,2,3,4 turns 1,3,4 into 1,2,3. Each row is found
        // by its current ID and rewritten with encoded text.
        int index = 1;
        if(!hasZeroFirst()) index = 1; else index = 0;
        ArrayList<ScheduleItem> scheduleItems = getAll();
        for(int i=0;i<scheduleItems.size();i++) {

            ContentValues values = new ContentValues();
            ScheduleItem item1 = scheduleItems.get(i);
            values.put("ID",        index);
            values.put("lesson",    item1.getLesson().replaceAll("'", "//~//"));
            values.put("cabinet",   item1.getCabinet().replaceAll("'", "//~//"));
            values.put("isZero",    item1.isZero());
            values.put("isEmpty",   item1.isEmpty());
            values.put("icon",      item1.getIcon());

            String constrains = "ID = "+String.valueOf(item1.getId());
            db.update(tableName, values, constrains, null);

            index++;
        }


        AppUtils.updateScheduleWidget(context);

        BackupManager backupManager = new BackupManager(context);
        backupManager.onBackupStatus(tableName);
    }

    public boolean hasZeroFirst() {
        // True only when the first row read is a zero lesson; an empty table gives false.
        ArrayList<ScheduleItem> scheduleItems = getAll();
        if(scheduleItems.size()>0) {
            return getItem(1).isZero();
        }

        return false;
    }
}
