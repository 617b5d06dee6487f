/*
 * Stores DownloadableItem records in an SQLite table "items" with item_id unique, through one
 * shared helper built on the application instance. toContentValues and readItem map the item's
 * key, title, path and visible fields to and from four columns. Each operation locks on the helper
 * and runs one statement. Any exception becomes a sentinel result, and the database is passed to
 * StreamUtils.closeQuietly before returning.
 */
package com.torsano.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsano.AzarApplication;
import com.torsano.model.DownloadableItem;
import com.torsano.util.StreamUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadableItemDatabase extends AbstractDatabaseHelper implements DownloadableItemDao
{
    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static final DownloadableItemDao instance = new DownloadableItemDatabase();
    }

    public static DownloadableItemDao getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Uses the application instance as context, so callers pass no argument; the database file is
     * "surf_downloadable_item" at version 1.
     */
    private DownloadableItemDatabase() {
        super(AzarApplication.getInstance(), "surf_downloadable_item", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(item_id) ON CONFLICT REPLACE makes a write with an existing key replace that row.
        // The closing parenthesis belongs to this string and completes the "CREATE TABLE items("
        // prefix below.
        String columns = "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "item_id TEXT," +
                "md5_hash TEXT," +
                "file_path TEXT," +
                "completed INTEGER" +
                ", UNIQUE(item_id)" +
                " ON CONFLICT REPLACE)";
        db.execSQL("CREATE TABLE items(" + columns);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Maps key to item_id, title to md5_hash and visible to completed as 1 or 0. A null path is
     * stored as the text "null", so readItem returns that string rather than null.
     */
    private static ContentValues toContentValues(DownloadableItem info) {
        ContentValues values = new ContentValues(5);
        values.put("item_id", info.key);
        values.put("md5_hash", info.title);
        values.put("file_path", info.path == null ? "null" : info.path);
        values.put("completed", info.visible ? 1 : 0);
        return values;
    }

    private static DownloadableItem readItem(Cursor cursor) {
        return new DownloadableItem(
                cursor.getString(cursor.getColumnIndex("item_id")),
                cursor.getString(cursor.getColumnIndex("md5_hash")),
                cursor.getString(cursor.getColumnIndex("file_path")),
                cursor.getInt(cursor.getColumnIndex("completed")) == 1
        );
    }

    /**
     * Returns the new row id, or -1 if the insert fails or throws.
     */
    @Override
    public long insert(DownloadableItem item) {
        synchronized (this) {
            long result = -1;
            SQLiteDatabase db = getWritableDatabase();
            try
            {
                result = db.insertWithOnConflict("items",
                        null,
                        toContentValues(item),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            catch (Exception ignored)
            {
            }
            finally
            {
                StreamUtils.closeQuietly(db);
            }
            return result;
        }
    }

    @Override
    public DownloadableItem getById(String id) {
        // synchronized(this) here and the synchronized modifier on getAll use the same monitor, so
        // all five operations exclude each other.
        synchronized (this) {
            SQLiteDatabase db = getReadableDatabase();
            DownloadableItem result = null;
            try {
                Cursor cursor = null;
                try {
                    // Reads at most the first match; the result stays null when nothing matches or
                    // any step throws.
                    cursor = db.rawQuery("select * from items where item_id =? limit 1;", new String[]{id});
                    if (cursor.moveToNext()) result = readItem(cursor);
                } catch (Exception ignored) {
                } finally {
                    StreamUtils.closeQuietly(cursor);
                }
            } catch (Exception ignorable) {
            } finally {
                StreamUtils.closeQuietly(db);
            }
            return result;
        }
    }

    @Override
    public synchronized List<DownloadableItem> getAll() {
        ArrayList<DownloadableItem> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from items", null);
            result.ensureCapacity(cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                result.add(readItem(cursor));
            }
        } catch (Exception ignored) {
        } finally {
            StreamUtils.closeQuietly(cursor);
            StreamUtils.closeQuietly(db);
        }
        return result;
    }

    /**
     * Returns the number of rows changed: 0 for an unknown key, -1 on error. Every column, item_id
     * included, is rewritten from the item.
     */
    @Override
    public int update(DownloadableItem info) {
        synchronized (this) {
            int rowsUpdated = -1;
            SQLiteDatabase db = getWritableDatabase();
            try {
                rowsUpdated = db.update("items",
                        toContentValues(info),
                        "item_id=?", new String[]{info.key});
            } catch (Exception ignored) {
            } finally {
                StreamUtils.closeQuietly(db);
            }
            return rowsUpdated;
        }
    }

    /**
     * Returns the number of rows removed: 0 if the key is absent, -1 on error. Only info.key is
     * used.
     */
    @Override
    public int delete(DownloadableItem info) {
        synchronized (this) {
            int result = -1;
            SQLiteDatabase db = getWritableDatabase();
            try {
                result = db.delete("items", "item_id=?", new String[]{info.key});
            } catch (Exception ignored) {
            } finally {
                StreamUtils.closeQuietly(db);
            }
            return result;
        }
    }
}
