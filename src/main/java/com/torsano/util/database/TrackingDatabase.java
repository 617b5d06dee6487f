/*
 * Stores tracking records (query, type and an installed flag) in one SQLite table through a lazily
 * created shared instance. Unlike the region item store, it does not close the database after each
 * call; writes take the class lock, reads do not.
 */
package com.torsano.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsano.model.TrackingItem;

import java.util.ArrayList;
import java.util.List;

public class TrackingDatabase extends AbstractDatabaseHelper {
    private static TrackingDatabase INSTANCE;

    /**
     * Double-checked creation: only the context passed on the first call is used, later arguments
     * are ignored.
     */
    public static TrackingDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TrackingDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TrackingDatabase(context);
                }
            }
        }
        return INSTANCE;
    }

    private TrackingDatabase(Context context) {
        super(context, "surf_tracking", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tracking(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "query TEXT," +
                "type TEXT," +
                "caused_installation INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every tracked row before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS tracking");
        onCreate(db);
    }

    public long insert(TrackingItem item) {
        ContentValues values = new ContentValues();
        values.put("query", item.getQuery());
        values.put("type", item.getType());
        // The flag is stored as 1 or 0; fromCursor maps only 1 back to true.
        values.put("caused_installation", item.isCausedInstallation() ? 1 : 0);

        synchronized (TrackingDatabase.class) {
            // Returns the new row id, or -1 if SQLite rejects the insert.
            return getWritableDatabase().insert("tracking", null, values);
        }
    }

    private TrackingItem fromCursor(Cursor cursor) {
        return new TrackingItem(
                cursor.getString(cursor.getColumnIndex("query")),
                cursor.getString(cursor.getColumnIndex("type")),
                cursor.getInt(cursor.getColumnIndex("caused_installation")) == 1
        );
    }

    public List<TrackingItem> getAll() {
        List<TrackingItem> list = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM tracking", null);

        // An empty table leaves moveToFirst false, so an empty list is returned, never null.
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    public void deleteAll() {
        synchronized (TrackingDatabase.class) {
            getWritableDatabase().delete("tracking", null, null);
        }
    }
}
