/*
 * Keeps battery history in the SQLite table entries of history.db. openWrite has to run before
 * insertEntry, because insertEntry writes through the database that openWrite stores in the field.
 * Each row gets a level and status pair from an Entry and a timestamp taken at insert time.
 */
package jedi.force.batterylightsaber;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The battery history: one row per recorded level change.
 */
public class DB extends SQLiteOpenHelper {

    static final String TABLE = "entries";

    /**
     * Null until openWrite runs; insertEntry relies on it being set.
     */
    private SQLiteDatabase db;

    public static class Entry {
        public int level;
        public int status;

        public Entry(int level, int status) {
            this.level = level;
            this.status = status;
        }
    }

    public DB(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT _id keeps rows in insertion order, which is the order WidgetTest reads
        // them back in.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " level INTEGER, status INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public DB openWrite() {
        db = getWritableDatabase();
        return this;
    }

    public void insertEntry(Entry e) {
        ContentValues values = new ContentValues();
        values.put("level", e.level);
        values.put("status", e.status);
        // Milliseconds from the wall clock at insert time, not a time taken from the battery
        // broadcast.
        values.put("time", System.currentTimeMillis());
        db.insert(TABLE, null, values);
    }
}
