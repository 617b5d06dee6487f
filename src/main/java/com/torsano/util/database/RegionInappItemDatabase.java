/*
 * Keeps region in-app item records in a one-table SQLite database reached through a single
 * process-wide instance. Each public call takes the class lock, opens the database, runs one
 * private helper and closes the database in finally, so no connection outlives a call. insert is
 * an upsert keyed on item_id: addOrUpdate checks findByItemId, then updates or inserts. Both reads
 * map rows through fromCursor.
 */
package com.torsano.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsano.AzarApplication;
import com.torsano.model.RegionInappItemInfo;
import com.torsano.util.Logger;
import com.torsano.util.StreamUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionInappItemDatabase extends AbstractDatabaseHelper implements RegionInappItemRepository {
    /**
     * INSTANCE is built the first time Holder is touched, which is the first getInstance call, and
     * JVM class initialisation runs that only once.
     */
    private static class Holder {
        private static final RegionInappItemDatabase INSTANCE = new RegionInappItemDatabase();
    }

    public static RegionInappItemDatabase getInstance() {
        return Holder.INSTANCE;
    }

    private static final String logTag = RegionInappItemDatabase.class.getSimpleName();
    private RegionInappItemDatabase() {
        super(AzarApplication.getInstance(), "surf_region_inapp_item", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // item_id has no UNIQUE constraint; one row per item_id holds because the only insert goes
        // through addOrUpdate's lookup.
        db.execSQL("CREATE TABLE region_inapp_item(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "item_id TEXT," +
                "use_days INTEGER," +
                "price LONG," +
                "gem_per_week LONG)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public long insert(RegionInappItemInfo item) {
        // The class lock serialises open, write and close against getAll and deleteAll, so one
        // call cannot close the database while another is using it.
        synchronized (RegionInappItemDatabase.class) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // Returns a row id for a new row, the count of updated rows for an existing
                // item_id, or -1 when item is null.
                return addOrUpdate(db, item);
            }
            finally {
                StreamUtils.closeQuietly(db);
            }
        }
    }

    @Override
    public List<RegionInappItemInfo> getAll() {
        synchronized (RegionInappItemDatabase.class) {
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                // Returns null if the opened database reports itself closed; otherwise a list,
                // empty when the table has no rows.
                return queryAll(db);
            }
            finally {
                StreamUtils.closeQuietly(db);
            }
        }
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = null;

        synchronized (RegionInappItemDatabase.class) {
            try {
                db = getWritableDatabase();
                Logger.logVerbose(logTag, "deleteAllRegionInappItems");
                db.delete("region_inapp_item", null, null);
            } finally {
                StreamUtils.closeQuietly(db);
            }
        }
    }

    /**
     * The caller already holds the class lock; this method's synchronized also locks the instance.
     * Example: saving an item whose item_id already has a row calls update and normally returns 1;
     * a new item_id calls insert and returns its row id.
     */
    private synchronized long addOrUpdate(SQLiteDatabase db, RegionInappItemInfo item) {
        Logger.logVerbose(logTag, "addOrUpdateRegionInappItem : " + item);
        long result = -1;

        if (item != null && db != null && db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("item_id", item.getItemId());
            values.put("use_days", item.getUseDays());
            values.put("price", item.getPrice());
            values.put("gem_per_week", item.getGemPerWeek());

            if (findByItemId(db, item.getItemId()) != null) {
                Logger.logVerbose(logTag, "addOrUpdateRegionInappItem update");
                result = db.update(
                        "region_inapp_item",
                        values,
                        "item_id=?",
                        new String[]{item.getItemId()}
                );
            }
            else {
                Logger.logVerbose(logTag, "addOrUpdateRegionInappItem insert");
                result = db.insert("region_inapp_item", null, values);
            }

            Logger.logVerbose(logTag, "addOrUpdateRegionInappItem : " + result);
        }

        return result;
    }

    private RegionInappItemInfo findByItemId(SQLiteDatabase db, String itemId) {
        RegionInappItemInfo item = null;

        // A null itemId skips the query and returns null, so an item without an item_id is always
        // inserted, never updated.
        if (itemId != null && db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(
                    "SELECT * FROM region_inapp_item WHERE item_id=?",
                    new String[]{itemId}
                );

                // Only the first matching row is mapped.
                if (cursor.moveToFirst()) {
                    item = fromCursor(cursor);
                }
            } finally {
                StreamUtils.closeQuietly(cursor);
            }
            Logger.logVerbose(logTag, "getRegionInappItem : " + item);
        }

        return item;
    }

    private List<RegionInappItemInfo> queryAll(SQLiteDatabase db) {
        List<RegionInappItemInfo> list = null;

        if (db != null && db.isOpen()) {
            list = new ArrayList<>();
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("SELECT * FROM region_inapp_item", null);

                if (cursor.moveToFirst()) {
                    do {
                        list.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                StreamUtils.closeQuietly(cursor);
            }
        }
        return list;
    }

    /**
     * Columns are looked up by name, so SELECT * column order does not matter and the id column is
     * left out of the model.
     */
    private RegionInappItemInfo fromCursor(Cursor cursor) {
        return new RegionInappItemInfo(
                cursor.getString(cursor.getColumnIndex("item_id")),
                cursor.getInt(cursor.getColumnIndex("use_days")),
                cursor.getLong(cursor.getColumnIndex("price")),
                cursor.getLong(cursor.getColumnIndex("gem_per_week"))
        );
    }
}
