/*
 * Keeps a per-account history of matched users in the SQLite table "history" of database
 * "surf_history", schema version 2, through one shared instance from getInstance. HistoryInfo
 * objects enter through insert, which maps them to columns with toContentValues, and come back
 * through getAll and findByMatchId, which rebuild them with readHistoryInfo. Rows are scoped by a
 * userid column filled from ApiManager's login response when one exists. getAll, updateFriendId
 * and deleteOldEntries filter on it, while updateByName, markAcceptedByFriendId, findByMatchId and
 * the delete methods match across all accounts. Every write holds the HistoryDatabase.class
 * monitor, which the static synchronized getInstance also takes.
 */
package com.torsano.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dramezo.api.dto.Location;
import com.torsano.ApiManager;
import com.torsano.model.HistoryInfo;
import com.torsano.util.FileUtils;
import com.torsano.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryDatabase extends AbstractDatabaseHelper {

    public static final String TAG = HistoryDatabase.class.getSimpleName();
    /**
     * Lazily created singleton, guarded by the class-level lock of getInstance.
     */
    private static HistoryDatabase instance;

    private HistoryDatabase(Context context) {
        // Version 2 drives onUpgrade, and raising it needs a matching case there, since any
        // version step without its own case drops the table.
        super(context, "surf_history", null, 2);
    }

    /**
     * Stores the application context rather than the caller's, so a short-lived caller context is
     * not held by the singleton.
     */
    public synchronized static HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the full version-2 schema directly, with goodcount as INTEGER, whereas the
        // version-2 upgrade step adds goodcount as TEXT.
        db.execSQL("CREATE TABLE " + "history" + "(" +
                "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "matchid" + " TEXT," +
                "friendid" + " TEXT," +
                "name" + " TEXT," +
                "age" + " INTEGER," +
                "goodcount" + " INTEGER," +
                "locationcountry" + " TEXT," +
                "locationcountrycode" + " TEXT," +
                "locationstate" + " TEXT," +
                "locationcity" + " TEXT," +
                "locationtimezoneid" + " TEXT," +
                "updatetime" + " TEXT," +
                "imageurl" + " TEXT," +
                "state" + " TEXT," +
                "messagethreadid" + " TEXT," +
                "requestfriendenabled" + " INTEGER," +
                "userid" + " TEXT," +
                "thumbnailprofileurl" + " TEXT," +
                "profileurl" + " TEXT," +
                "gender" + " TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logDebug(TAG, "onUpgrade start " + oldVersion + " " + newVersion);
        // Applies one step per version crossed, so an upgrade from 1 to 2 runs only case 2.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            Logger.logDebug(TAG, "onUpgrade " + i);
            switch (i) {
                case 2:
                    db.execSQL("ALTER TABLE history ADD COLUMN goodcount TEXT");
                    break;
                default:
                    // Any version without its own case discards all stored history: the table is
                    // dropped and rebuilt at the current schema, and the method returns because
                    // the rebuild already covers any later steps.
                    db.execSQL("DROP TABLE IF EXISTS history");
                    onCreate(db);
                    return;
            }
        }
        Logger.logDebug(TAG, "onUpgrade end");
    }

    public void updateFriendId(String matchId, String friendId) {
        // Without a login response there is no userid to scope the update, so the call does
        // nothing; empty ids are ignored the same way.
        if (TextUtils.isEmpty(matchId) ||
                TextUtils.isEmpty(friendId) ||
                ApiManager.getLoginResponse() == null) {
            return;
        }
        String userId = ApiManager.getLoginResponse().getUserId();
        synchronized (HistoryDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("friendid", friendId);

            // Only the current account's rows for this match change, and a match with no row is
            // passed over without any result.
            db.update("history", values, "matchid = ?" +
                            " AND " + "userid" + " = ?",
                    new String[]{matchId, userId});
        }
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure. No duplicate
     * check is made, so inserting the same match twice yields two rows.
     */
    public long insert(HistoryInfo info) {
        long id = -1;
        synchronized (HistoryDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            id = db.insert("history", null, toContentValues(info, true));
        }

        return id;
    }

    /**
     * Each column takes the accessor shown beside it, and readHistoryInfo feeds the same columns
     * back into the HistoryInfo constructor, so a pairing changed here must change there too. The
     * imageUrl flag, passed as true by insert, lets a caller leave imageurl out.
     */
    private ContentValues toContentValues(HistoryInfo info, boolean imageUrl) {
        ContentValues values = new ContentValues();

        values.put("matchid", info.getUsername());
        values.put("friendid", info.getLastMessage());
        values.put("name", info.getSimpleName());
        Location location = info.getLocation();
        // Without a location the five location columns are absent from the values, so an inserted
        // row stores null there.
        if (location != null) {
            values.put("locationcountry", location.getCountry());
            values.put("locationcountrycode", location.getCountryCode());
            values.put("locationstate", location.getState());
            values.put("locationcity", location.getCity());
            values.put("locationtimezoneid", location.getTimeZoneId());
        }
        values.put("updatetime", info.getThumbnailUrl());
        if (info.getProfileImageUrl() != null && imageUrl) {
            values.put("imageurl", info.getProfileImageUrl());
        }
        values.put("state", info.getMessageThreadId());
        values.put("messagethreadid", info.getFriendId());
        values.put("requestfriendenabled", info.isSentByMe() ? 1 : 0);
        // When logged out the userid column is left null, which is the case getAll and
        // deleteOldEntries select with IS NULL.
        if (ApiManager.getLoginResponse() != null) {
            values.put("userid", ApiManager.getLoginResponse().getUserId());
        }
        values.put("thumbnailprofileurl", info.getPictureUrl());
        values.put("profileurl", info.getPeerNickname());
        values.put("gender", info.getGender());
        values.put("age", info.getAge());
        values.put("goodcount", info.getLastMessageSeqNo());
        return values;
    }

    // Removes the current user's entries beyond the newest 1000, together with their image files.
    public void deleteOldEntries() {
        // firstId ends as the newest id beyond the first 1000, read from the first row of the
        // descending scan, and lastId as the oldest id read.
        int lastId                      = -1;
        int firstId                     = -1;

        int cursorId                    = -1;
        String[] columnsToReturn        = { "imageurl", "id" };
        Cursor cursor      = null;
        String userId = null;
        if (ApiManager.getLoginResponse() != null) {
            userId = ApiManager.getLoginResponse().getUserId();
        }
        // Descending order with OFFSET 1000 skips the newest 1000 rows, and LIMIT caps one call at
        // 10000 more; userId is quoted by sqlEscapeString for use in the SQL text. Example: ids 1
        // to 1500 for this user give rows 500 down to 1, so ids 1 to 500 are removed. With 12000
        // rows, the 1000 oldest are not read and remain until a later call.
        String sql = userId != null ?
                "SELECT  " + columnsToReturn[0] + ", " + columnsToReturn[1] +
                        " FROM " + "history" + " WHERE " +
                        "userid" + " = " + DatabaseUtils.sqlEscapeString(userId) +
                        " order by " + "id" +
                        " desc LIMIT 10000 " +
                        "offset " +
                        "1000" :

                "SELECT  " + columnsToReturn[0] + ", " + columnsToReturn[1] +
                        " FROM " + "history" + " WHERE " +
                        "userid" + " IS NULL order by " + "id" + " desc LIMIT 10000 offset 1000";

        cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            int imageColIndex       = cursor.getColumnIndex("imageurl");
            int idColIndex          = cursor.getColumnIndex("id");

            if (imageColIndex != -1 && idColIndex != -1) {
                do {
                    // Image files go before their rows; a row with no stored path only contributes
                    // its id to the range.
                    if (cursor.getString(imageColIndex) != null) {
                        File file = new File(cursor.getString(imageColIndex));
                        if (file != null) {
                            boolean deleted = file.delete();
                        }
                    }

                    // Ids arrive in descending order, so the first one read stays as the upper
                    // bound and each later one lowers lastId.
                    cursorId        = cursor.getInt(idColIndex);
                    if (firstId == -1) {
                        firstId = cursorId;
                    }
                    lastId = cursorId;
                } while (cursor.moveToNext());
            } else {
                // Reached only when the result lacks one of the two selected columns; nothing is
                // deleted then.
                cursor.close();
                return;
            }
        }
        // Deletes every row of the same userid whose id lies in the range. A non-empty cursor
        // guarantees that both bounds were set.
        if (cursor != null && cursor.getCount() > 0) {
            synchronized (HistoryDatabase.class) {
                SQLiteDatabase db = getWritableDatabase();
                // The bounds come from this account's own rows and the userid test is applied
                // again, so other accounts' rows whose ids fall between the bounds are kept.
                String sqlStr = "DELETE FROM " + "history" + " where " + "id" + " <= " + firstId + " and " +
                        "id" + " >= " + lastId + " and " + "userid" + (userId != null ? " = ?" : " IS NULL");
                Logger.logDebug(TAG, "delete query: " + sqlStr);
                db.execSQL(sqlStr, userId != null ? new Object[]{userId} : new Object[0]);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Wipes every account's history, then calls FileUtils.deleteAzarDirectory only when the table
     * delete succeeded, so a failed delete leaves the files in place.
     */
    public void clearAll() {
        boolean deleted = deleteAll();
        if (deleted) {
            FileUtils.deleteAzarDirectory();
        }
    }

    /**
     * Returns false when the database is not open or the delete throws; the exception is logged
     * rather than passed on.
     */
    private boolean deleteAll() {
        boolean returnValue = false;

        synchronized (HistoryDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                if(db.isOpen()) {
                    db.delete("history", null, null);
                } else {
                    return returnValue;
                }
                returnValue = true;
            } catch(Exception e) {
                Logger.logWarningException(TAG, e);
            }
        }

        return returnValue;
    }

    /**
     * Expects a cursor positioned on a row carrying every history column, as select * gives. The
     * id is parsed from its text form, requestfriendenabled counts as true only when it equals 1,
     * and a Location is always built, from the five location columns plus three nulls, even when
     * all of them are null.
     */
    private HistoryInfo readHistoryInfo(Cursor cursor) {
        Location location = new Location(cursor.getString(cursor.getColumnIndex("locationcountry")),
                cursor.getString(cursor.getColumnIndex("locationcountrycode")),
                cursor.getString(cursor.getColumnIndex("locationstate")),
                cursor.getString(cursor.getColumnIndex("locationcity")),
                cursor.getString(cursor.getColumnIndex("locationtimezoneid")),
                null,
                null,
                null);

        HistoryInfo historyInfo = new HistoryInfo(
                Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))),
                cursor.getString(cursor.getColumnIndex("matchid")),
                cursor.getString(cursor.getColumnIndex("friendid")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getInt(cursor.getColumnIndex("age")),
                cursor.getLong(cursor.getColumnIndex("goodcount")),
                location,
                cursor.getString(cursor.getColumnIndex("updatetime")),
                cursor.getString(cursor.getColumnIndex("imageurl")),
                cursor.getString(cursor.getColumnIndex("state")),
                cursor.getString(cursor.getColumnIndex("messagethreadid")),
                cursor.getInt(cursor.getColumnIndex("requestfriendenabled")) == 1,
                cursor.getString(cursor.getColumnIndex("thumbnailprofileurl")),
                cursor.getString(cursor.getColumnIndex("profileurl")),
                cursor.getString(cursor.getColumnIndex("gender")));

        return historyInfo;
    }

    /**
     * Matches by name across all accounts, and a null name becomes the text "null" through
     * String.valueOf. Returns the number of rows changed, 0 when none matched.
     */
    public int updateByName(String name, String friendId, String messageThreadId, String state) {
        int result = -1;

        synchronized (HistoryDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("friendid", friendId);
            values.put("messagethreadid", messageThreadId);
            values.put("state", state);
            result = db.update("history", values, "name" + " = ?",
                    new String[] { String.valueOf(name) });
        }

        return result;
    }

    /**
     * Not scoped by userid: if several rows share the match id, the first row SQLite returns is
     * read; null comes back when none match.
     */
    public HistoryInfo findByMatchId(String matchId) {
        HistoryInfo historyInfo = null;

        synchronized (HistoryDatabase.class) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(
                    "select * from history where matchid=" + DatabaseUtils.sqlEscapeString(String.valueOf(matchId)),
                    null);
            if(cursor != null) {
                cursor.moveToFirst();
                if(cursor.getCount() > 0) {
                    historyInfo = readHistoryInfo(cursor);
                }
                cursor.close();
            }
        }
        return historyInfo;
    }

    /**
     * Returns the logged-in account's rows, or rows stored with a null userid when there is no
     * login response. Without ORDER BY the list follows SQLite's row order, and an empty table
     * gives an empty list.
     */
    public List<HistoryInfo> getAll() {
        List<HistoryInfo> historyList = new ArrayList<>();

        String userId = null;
        if (ApiManager.getLoginResponse() != null) {
            userId = ApiManager.getLoginResponse().getUserId();
        }
        String sqlStr = userId != null ?
                "SELECT * FROM " + "history" + " WHERE " +
                        "userid" + " = " + DatabaseUtils.sqlEscapeString(userId) :
                "SELECT * FROM " + "history" + " WHERE " +
                        "userid" + " IS NULL";

        Cursor cursor = getReadableDatabase().rawQuery(sqlStr, null);

        if (cursor.moveToFirst()) {
            do {
                HistoryInfo historyInfo = readHistoryInfo(cursor);
                historyList.add(historyInfo);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return historyList;
    }

    /**
     * Sets state to the text ACCEPTED on each row with this friendid, across accounts, and returns
     * how many rows changed.
     */
    public int markAcceptedByFriendId(String friendId) {
        int result = -1;
        synchronized (HistoryDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("state", "ACCEPTED");
            result = db.update("history", values, "friendid" + " = ?",
                    new String[] { String.valueOf(friendId) });
        }
        return result;
    }

    /**
     * A closed database or any exception leaves the rows untouched, and the caller gets no
     * indication.
     */
    public void deleteById(int id) {
        synchronized (HistoryDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                if(db.isOpen()) {
                    db.delete("history", "id = ?",
                            new String[]{String.valueOf(id)});
                }
            } catch(Exception e) {
            }
        }
    }

    /**
     * Removes the match's rows for all accounts; failures are swallowed as in deleteById.
     */
    public void deleteByMatchId(String matchId) {
        synchronized (HistoryDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                if(db.isOpen()) {
                    db.delete("history", "matchid=?", new String[]{matchId});
                }
            } catch(Exception ignored) {
            }
        }
    }
}
