/*
 * Keeps a local SQLite table of the signed-in user's friends and converts rows to and from
 * FriendEntry objects. Each row is tagged with a user id that loadUserId resolves lazily, and
 * every public method except clear and getFriendById first calls it and returns early or empty
 * when no id is found. Writes lock on the class object, so they run one at a time. syncFriends
 * merges a server friend list on a background thread: it inserts unknown friends and, for known
 * ones, fills missing fields from the stored row before updating it. Some changes are announced on
 * EventBus.
 */
package com.torsano.util.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.LoginResponse;
import com.torsano.event.NameEvent;
import com.torsano.event.SignalAd;
import com.torsano.model.FriendEntry;
import com.torsano.util.Logger;
import com.torsano.util.StreamUtils;
import com.torsano.ApiManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Singleton helper for the "surf_friend" database; obtain it only through getInstance so that
 * appContext is set before loadUserId reads preferences.
 */
public class FriendDatabase extends AbstractDatabaseHelper {

  private static final String TAG = FriendDatabase.class.getSimpleName();

  /**
   * Holds the application context, not the caller's, so the static reference does not keep an
   * Activity alive.
   */
  @SuppressLint("StaticFieldLeak")
  private static Context appContext = null;
  private static volatile FriendDatabase instance;

  /**
   * Cached owner id; once non-empty it is never reloaded, so it stays fixed for the life of the
   * singleton.
   */
  private String userId = "";

  private FriendDatabase(Context context) {
    // Schema version 2 matches the highest step that onUpgrade knows how to apply.
    super(context, "surf_friend", null, 2);
  }

  /**
   * Double-checked locking; the volatile instance field lets callers that skip the lock see a
   * fully built object.
   */
  public static FriendDatabase getInstance(Context context) {
    if (instance == null) {
      synchronized (FriendDatabase.class) {
        if (instance == null) {
          appContext = context.getApplicationContext();
          instance = new FriendDatabase(appContext);
        }
      }
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // The UNIQUE clause with ON CONFLICT REPLACE means that a plain INSERT of an existing (userid,
    // friendid) pair deletes the old row and inserts the new one. So addFriend and saveFriend
    // overwrite rather than duplicate.
    sqLiteDatabase.execSQL("CREATE TABLE frienditem("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT "
        + "NOT NULL,"
        + "friendid TEXT NOT NULL,"
        + "state TEXT,"
        + "simplename TEXT,"
        + "defaultname TEXT,"
        + "gender TEXT,"
        + "age INTEGER,"
        + "goodcount INTEGER,"
        + "locationcountry TEXT,"
        + "locationcountrycode TEXT,"
        + "locationstate TEXT,"
        + "locationcity TEXT,"
        + "locationtimezoneid TEXT,"
        + "smallprofileimageurl TEXT,"
        + "largeprofileimageurl TEXT,"
        + "messagethreadid TEXT,"
        + "profilemessage TEXT,"
        + "friendtype TEXT,"
        + "hidden INTEGER,"
        + "nonblockable INTEGER,"
        + "favorite INTEGER,"
        + "newfriend INTEGER,"
        + "userid TEXT NOT NULL,"
        + "UNIQUE(userid, friendid) ON CONFLICT REPLACE"
        + ")");
    createIndexes(sqLiteDatabase);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    Logger.logDebug(TAG, "onUpgrade start " + oldVersion + " " + newVersion);
    // Applies each version step in turn; for example, going from 1 to 2 runs only case 2.
    for (int i = oldVersion + 1; i <= newVersion; i++) {
      Logger.logDebug(TAG, "onUpgrade " + i);
      switch (i) {
        case 2:
          sqLiteDatabase.execSQL("ALTER TABLE frienditem ADD COLUMN goodcount TEXT");
          break;
        default:
          // Any step without its own migration rebuilds the table from scratch, and the return
          // stops the loop because onCreate already produced the current schema.
          sqLiteDatabase.execSQL("DROP TABLE IF EXISTS frienditem");
          onCreate(sqLiteDatabase);
          return;
      }
    }
    Logger.logDebug(TAG, "onUpgrade end");
  }

  private void createIndexes(SQLiteDatabase database) {
    createIndex(database, "friendid");
    createIndex(database, "messagethreadid");
  }

  private void createIndex(SQLiteDatabase database, String columnName) {
    // Builds names such as frienditeminfo_friendid_idx; IF NOT EXISTS makes a repeated call
    // harmless.
    database.execSQL("CREATE INDEX IF NOT EXISTS `frienditeminfo_" + columnName + "_idx` ON frienditem(" + columnName + ")");
  }

  /**
   * Resolves the user id from the current login response first, then falls back to the "USERID"
   * value in "PREFS_SETTING". It leaves the field empty if neither source has one.
   */
  private void loadUserId() {
    if (TextUtils.isEmpty(userId)) {
      LoginResponse loginResponse = ApiManager.getLoginResponse();
      if (loginResponse != null) {
        userId = loginResponse.getUserId();
      }
      if (TextUtils.isEmpty(userId)) {
        SharedPreferences prfs = appContext.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
        if (prfs != null) {
          userId = prfs.getString("USERID", "");
        }
      }
    }
  }

  /**
   * Returns the entry with a null profile image URL or null alias replaced by the stored value. If
   * both are present, no query runs. For example, with only the alias null, the query selects just
   * defaultname. If no row matches, the entry is returned unchanged.
   */
  public FriendEntry fillMissingFields(FriendEntry friendEntry) {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return friendEntry;
    }
    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();

      List<String> localFields = new ArrayList<>();
      String largeImageUrl = friendEntry.getProfileImageUrl();
      if (largeImageUrl == null) {
        localFields.add("largeprofileimageurl");
      }
      String friendName = friendEntry.getAlias();
      if (friendName == null) {
        localFields.add("defaultname");
      }

      if (!localFields.isEmpty()) {
        String id = friendEntry.getFriendId();
        // Matches on friendid alone; try-with-resources closes the cursor even when a builder call
        // throws.
        try (Cursor cursor = db.query("frienditem", localFields.toArray(new String[localFields.size()]), "friendid=?", new String[]{id}, null, null, null)) {
          if (cursor.moveToNext()) {
            FriendEntry.Builder builder = friendEntry.toBuilder();
            if (largeImageUrl == null) {
              builder = builder.setLargeImageUrl(cursor.getString(cursor.getColumnIndex("largeprofileimageurl")));
            }
            if (friendName == null) {
              builder = builder.setAlias(cursor.getString(cursor.getColumnIndex("defaultname")));
            }
            friendEntry = builder.build();
          }
        }
      }
    }
    return friendEntry;
  }

  public void addFriend(FriendEntry friendEntry) {
    saveFriend(friendEntry, false);
  }

  /**
   * With replace false, the table's own ON CONFLICT REPLACE still applies, so both branches end up
   * replacing an existing row for the same user and friend.
   */
  public void saveFriend(FriendEntry friendEntry, boolean replace) {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = toContentValues(friendEntry);
      if (replace) {
        db.insertWithOnConflict("frienditem", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      } else {
        db.insert("frienditem", null, values);
      }
    }
  }

  /**
   * Maps one entry to a full row stamped with the cached userId. Booleans are stored as 1 or 0. A
   * null location leaves the five location columns out, so an insert stores them as NULL.
   */
  private ContentValues toContentValues(FriendEntry friendEntry) {
    ContentValues values = new ContentValues();
    values.put("friendid", friendEntry.getFriendId());
    values.put("state", friendEntry.getState());
    values.put("simplename", friendEntry.getSimpleName());
    values.put("defaultname", friendEntry.getAlias());
    values.put("gender", friendEntry.getGender());
    values.put("age", friendEntry.getAge());
    values.put("goodcount", friendEntry.getGoodCount());
    Location location = friendEntry.getLocation();
    if (location != null) {
      values.put("locationcountry", location.getCountry());
      values.put("locationcountrycode", location.getCountryCode());
      values.put("locationstate", location.getState());
      values.put("locationcity", location.getCity());
      values.put("locationtimezoneid", location.getTimeZoneId());
    }
    values.put("smallprofileimageurl", friendEntry.getThumbnailUrl());
    values.put("largeprofileimageurl", friendEntry.getProfileImageUrl());
    values.put("messagethreadid", friendEntry.getMessageThreadId());
    values.put("profilemessage", friendEntry.getProfileMessage());
    values.put("friendtype", friendEntry.getFriendType());
    values.put("hidden", friendEntry.isHidden() ? 1 : 0);
    values.put("nonblockable", friendEntry.isNonBlockable() ? 1 : 0);
    values.put("favorite", friendEntry.isFavorite() ? 1 : 0);
    values.put("newfriend", friendEntry.isRecentlyAdded() ? 1 : 0);
    values.put("userid", userId);
    return values;
  }

  /**
   * Inverse of toContentValues. A column is read as true only when it holds exactly 1. Location
   * always gets an object, even when every stored location column is NULL, and its last three
   * arguments are null.
   */
  private FriendEntry fromCursor(Cursor cursor) {
    FriendEntry entry = new FriendEntry(
        cursor.getString(cursor.getColumnIndex("friendid")),
        cursor.getString(cursor.getColumnIndex("state")),
        cursor.getString(cursor.getColumnIndex("simplename")),
        cursor.getString(cursor.getColumnIndex("defaultname")),
        cursor.getString(cursor.getColumnIndex("gender")),
        cursor.getInt(cursor.getColumnIndex("age")),
        cursor.getLong(cursor.getColumnIndex("goodcount")),
        new Location(
            cursor.getString(cursor.getColumnIndex("locationcountry")),
            cursor.getString(cursor.getColumnIndex("locationcountrycode")),
            cursor.getString(cursor.getColumnIndex("locationstate")),
            cursor.getString(cursor.getColumnIndex("locationcity")),
            cursor.getString(cursor.getColumnIndex("locationtimezoneid")),
            null,
            null,
            null),
        cursor.getString(cursor.getColumnIndex("smallprofileimageurl")),
        cursor.getString(cursor.getColumnIndex("largeprofileimageurl")),
        cursor.getString(cursor.getColumnIndex("messagethreadid")),
        cursor.getString(cursor.getColumnIndex("profilemessage")),
        cursor.getString(cursor.getColumnIndex("friendtype")),
        cursor.getInt(cursor.getColumnIndex("hidden")) == 1,
        cursor.getInt(cursor.getColumnIndex("nonblockable")) == 1,
        cursor.getInt(cursor.getColumnIndex("favorite")) == 1,
        cursor.getInt(cursor.getColumnIndex("newfriend")) == 1
    );
    return entry;
  }

  public FriendEntry getFriendById(String friendId) {
    loadUserId();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query(
          "frienditem",
          null,
          "userid = ? AND friendid = ?",
          new String[]{userId, friendId},
          null,
          null,
          null,
          null
      );
      // Returns only the first matching row; the unique key allows at most one per user and
      // friend.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        return fromCursor(cursor);
      }
    } finally {
      StreamUtils.closeQuietly(cursor);
    }
    return null;
  }

  public FriendEntry getFriendByThreadId(String threadId) {
    loadUserId();
    // Returns null without querying when either the user or the thread id is empty.
    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(threadId)) {
      return null;
    }
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query(
          "frienditem",
          null,
          "userid = ? AND messagethreadid = ?",
          new String[]{userId, threadId},
          null,
          null,
          null,
          null
      );
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        return fromCursor(cursor);
      }
    } finally {
      StreamUtils.closeQuietly(cursor);
    }
    return null;
  }

  /**
   * Returns null when an input is empty or no row matches; otherwise it returns the stored thread
   * id, which can itself be NULL.
   */
  public String getMessageThreadId(String id) {
    loadUserId();
    String threadId = null;
    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(id)) {
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = db.query(
          "frienditem",
          new String[]{"messagethreadid"},
          "userid = ? AND friendid = ?",
          new String[]{userId, id},
          null,
          null,
          null,
          null
      );
      if (cursor != null) {
        if (cursor.moveToNext()) {
          threadId = cursor.getString(cursor.getColumnIndex("messagethreadid"));
        }
        cursor.close();
      }
    }
    return threadId;
  }

  /**
   * Runs a raw query and returns every row in cursor order, or an empty list when none match.
   */
  private List<FriendEntry> queryFriends(String sql, String[] args) {
    List<FriendEntry> entries = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, args);
      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        do {
          entries.add(fromCursor(cursor));
        } while (cursor.moveToNext());
      }
    } finally {
      StreamUtils.closeQuietly(cursor);
    }
    return entries;
  }

  public List<FriendEntry> getNewFriends() {
    loadUserId();
    // friendtype != ? is NULL for rows whose friendtype is NULL, so such rows are left out along
    // with OFFICIAL ones.
    String sql = "SELECT *\n"
        + "FROM frienditem\n"
        + "WHERE userid = ?\n"
        + "    AND newfriend = 1\n"
        + "    AND hidden = 0\n"
        + "    AND friendtype != ?\n"
        + "ORDER BY simplename ASC";
    return queryFriends(sql, new String[]{userId, "OFFICIAL"});
  }

  public List<FriendEntry> getFavoriteFriends() {
    loadUserId();
    String sql = "SELECT *\n"
        + "FROM frienditem\n"
        + "WHERE userid = ?\n"
        + "    AND favorite = 1\n"
        + "    AND hidden = 0\n"
        + "    AND friendtype != ?\n"
        + "ORDER BY simplename ASC";
    return queryFriends(sql, new String[]{userId, "OFFICIAL"});
  }

  /**
   * Builds one list: OFFICIAL friends come first, sorted by simplename descending, followed by all
   * other visible friends sorted ascending.
   */
  public List<FriendEntry> getAllFriends() {
    loadUserId();
    // This first query keeps only OFFICIAL rows with newfriend = 0.
    String sql = "SELECT *\n"
        + "FROM frienditem\n"
        + "WHERE userid = ?\n"
        + "    AND newfriend = 0\n"
        + "    AND hidden = 0\n"
        + "    AND friendtype = ?\n"
        + "ORDER BY simplename DESC";
    List<FriendEntry> officialFriend = queryFriends(sql, new String[]{userId, "OFFICIAL"});

    // The second query has no newfriend condition, so non-official friends appear whether or not
    // they are new.
    sql = "SELECT *\n"
        + "FROM frienditem\n"
        + "WHERE userid = ?\n"
        + "    AND hidden = 0\n"
        + "    AND friendtype != ?\n"
        + "ORDER BY simplename ASC";
    List<FriendEntry> normalFriend = queryFriends(sql, new String[]{userId, "OFFICIAL"});
    List<FriendEntry> friendEntries = new ArrayList<>(officialFriend);
    friendEntries.addAll(normalFriend);
    return friendEntries;
  }

  /**
   * Overwrites every column of the matching row with the entry's values; a missing row is not
   * inserted.
   */
  public void updateFriend(FriendEntry friendEntry) {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();
      db.update("frienditem", toContentValues(friendEntry), "userid = ? AND friendid = ?", new String[]{userId, String.valueOf(friendEntry.getFriendId())});
    }
  }

  /**
   * Returns at once; the loop and its database calls run on a new thread. SignalAd is posted after
   * the whole list has been processed.
   */
  public void syncFriends(final List<FriendInfo> friendInfos) {
    // Database 작업은 background로...
    new Thread() {
      public void run() {
        for (FriendInfo friendInfo : friendInfos) {
          if (friendInfo != null) {
            // Only accepted friends or requests sent by the user are kept. A null deleted flag
            // counts as not deleted, because Boolean.TRUE.equals(null) is false.
            if (("ACCEPTED".equals(friendInfo.getState()) || "REQUESTED_BY_USER".equals(friendInfo.getState()))
                && !Boolean.TRUE.equals(friendInfo.getDeleted())) {

              FriendEntry entry = getFriendById(friendInfo.getFriendId());
              if (entry == null) { // missed from local db, insert it
                entry = new FriendEntry(friendInfo);
                addFriend(entry);
              } else {  // existed in both, now merge it
                mergeFriendInfo(friendInfo);
              }
            }
          }
        }

        EventBus.getDefault().post(new SignalAd());
      }
    }.start();
  }

  /**
   * Wraps all inserts in one transaction so they are committed together. An exception before
   * setTransactionSuccessful makes endTransaction roll back every insert in the batch.
   */
  public void insertFriends(List<FriendEntry> friendEntries) {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();
      db.beginTransaction();
      try {
        for (FriendEntry friendEntry : friendEntries) {
          db.insert("frienditem", null, toContentValues(friendEntry));
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Turns the server record into an entry, restores a null image URL or alias from the stored row,
   * then overwrites that row with the result.
   */
  private void mergeFriendInfo(FriendInfo friendInfo) {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    updateFriend(fillMissingFields(new FriendEntry(friendInfo)));
  }

  public void updateMessageThreadId(String id, String messageThreadId) {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    // An empty thread id is ignored, so a stored thread id is never cleared through this method.
    if (TextUtils.isEmpty(messageThreadId)) {
      return;
    }
    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("messagethreadid", messageThreadId);
      db.update("frienditem", values, "userid = ? AND friendid = ?", new String[]{userId, id});
    }
    // Posted after the lock is released and whether or not any row matched, so listeners get the
    // friend id even if nothing changed.
    EventBus.getDefault().post(new NameEvent(id)); // 친구데이터가 바꾸면서 쏘아준다
  }

  /**
   * Delete failures are logged as warnings and not rethrown, so callers cannot tell whether the
   * row was removed.
   */
  public void deleteFriend(String friendId) {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();
      try {
        db.delete("frienditem", "userid = ? AND friendid = ?", new String[]{userId, friendId});
        Logger.logDebug(TAG, "deleteFriendItemInfo " + friendId);
      } catch (Exception e) {
        Logger.logWarningException(TAG, e);
      }
    }
  }

  /**
   * Removes the user's friends whose ids are not in exceptIds; the user id is put at index 0 to
   * bind the first placeholder.
   */
  public void deleteFriendsExcept(Set<String> exceptIds) {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();
      try {
        List<String> args = new ArrayList<>(exceptIds);
        args.add(0, userId);
        // An empty exceptIds makes placeholders throw; the catch logs the error, and nothing is
        // deleted.
        db.delete("frienditem", "userid=? AND friendid NOT IN (" + placeholders(exceptIds.size()) + ")", args.toArray(new String[args.size()]));
      } catch (Exception e) {
        Logger.logErrorException(TAG, e);
      }
    }
  }

  /**
   * Returns n comma-separated question marks, for example "?,?,?" for n = 3; n below 1 throws.
   */
  private String placeholders(int n) {
    if (n < 1) {
      throw new RuntimeException("No placeholders");
    }
    StringBuilder sb = new StringBuilder(n * 3 - 2);
    sb.append('?');
    for (int i = 1; i < n; ++i) {
      sb.append(",?");
    }
    return sb.toString();
  }

  /**
   * Deletes rows for every user, not just the current one, and needs no user id.
   */
  public void clear() {
    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();
      db.delete("frienditem", null, null);
    }
  }

  /**
   * Counts only the current user's rows and returns 0 when no user id can be found.
   */
  public int count() {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return 0;
    }

    SQLiteDatabase db = getReadableDatabase();
    int count = 0;
    Cursor c = db.rawQuery("SELECT COUNT(*) FROM frienditem WHERE userid = ?", new String[]{userId});
    if (c.moveToFirst()) {
      count = c.getInt(0);
    }
    c.close();
    return count;
  }

  /**
   * Marks all of the user's friends as no longer new; afterwards getNewFriends returns an empty
   * list until new rows with the flag arrive.
   */
  public void clearNewFlags() {
    loadUserId();
    if (userId == null || userId.equals("")) {
      return;
    }

    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues newFlagCV = new ContentValues();
      newFlagCV.put("newfriend", 0);
      db.update("frienditem", newFlagCV, "userid = ? AND newfriend = 1", new String[]{userId});
    }
  }

  /**
   * Changes only the favorite column, leaving the rest of the row intact; an unknown friend id
   * matches no row.
   */
  public void setFavorite(String friendId, boolean favorite) {
    loadUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    synchronized (FriendDatabase.class) {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("favorite", favorite ? 1 : 0);
      db.update("frienditem", values, "userid=? AND friendid=?", new String[]{userId, friendId});
    }
  }

}
