/*
 * Keeps a local SQLite cache of chat threads for the signed-in account, with at most one row per
 * user and thread. Every read and write first resolves the current user id from the login response
 * or the saved settings. When there is none, the method does nothing or returns null or -1.
 * toContentValues and readChatItem convert between ChatThreadInfo and the chatlist columns.
 * insert, update and deleteByThreadId run inside the class lock, which getInstance also takes when
 * it creates the single shared instance.
 */
package com.torsano.util.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dramezo.api.dto.Location;
import com.torsano.ApiManager;
import com.torsano.model.ChatThreadInfo;
import com.torsano.util.Logger;
import com.torsano.util.StreamUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatListDatabase extends AbstractDatabaseHelper
{
    private static final String logTag = ChatListDatabase.class.getSimpleName();

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ChatListDatabase instance = null;

    /**
     * Double-checked creation: the first null test lets later calls skip the lock, and the second
     * test inside the lock stops two threads that both saw null from building two helpers. The
     * application context is stored so the instance is not tied to the caller's lifetime.
     */
    public static ChatListDatabase getInstance( Context context )
    {
        if  ( instance == null )
        {
            synchronized ( ChatListDatabase.class )
            {
                if  ( instance == null )
                {
                    instance = new ChatListDatabase( context.getApplicationContext() );
                }
            }
        }

        return instance;
    }

    /**
     * Prefers the live login response and falls back to the "USERID" entry in the private
     * "PREFS_SETTING" preferences. It returns null when neither has an id, and every caller treats
     * null as "no user" and skips the database.
     */
    private String getUserId()
    {
        String userId = null;

        if  ( ApiManager.getLoginResponse() != null )
        {
            userId = ApiManager.getLoginResponse().getUserId();
        }
        else
        {
            SharedPreferences prefs = context.getSharedPreferences( "PREFS_SETTING",
                    Context.MODE_PRIVATE );

            if  ( prefs != null )
            {
                userId = prefs.getString( "USERID", null );
            }
        }

        return userId;
    }

    /**
     * Application context, used by getInstance's constructor call and by the preferences lookup in
     * getUserId. The lint suppression is for a Context held in a field of a class with a static
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context = null;

    /**
     * Private so getInstance is the only way to obtain the helper; the database file is
     * "surf_chatlist" at schema version 1.
     */
    private ChatListDatabase( Context context )
    {
        super( context, "surf_chatlist", null, 1 );

        this.context = context;
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        // UNIQUE(userid, threadid) ON CONFLICT REPLACE makes a second row for the same user and
        // thread delete the first, so the id column changes on replacement and is never used as a
        // key here. Booleans are stored as INTEGER 1 or 0, and date as epoch milliseconds.
        db.execSQL( "CREATE TABLE chatlist(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                          "userid TEXT," +
                                          "threadid TEXT," +
                                          "friend_id TEXT," +
                                          "notificationOn INTEGER," +
                                          "pictureurl TEXT," +
                                          "profileimageurl TEXT," +
                                          "gender TEXT," +
                                          "lastmessageseqno INTEGER," +
                                          "lastmessagesentbyme INTEGER," +
                                          "lastnondeletedseqno INTEGER," +
                                          "newmessages INTEGER," +
                                          "username TEXT," +
                                          "locationcountry TEXT," +
                                          "locationcountrycode TEXT," +
                                          "locationstate TEXT," +
                                          "locationcity TEXT," +
                                          "locationtimezoneid TEXT," +
                                          "message TEXT," +
                                          "date INTEGER," +
                                          "friendstate TEXT," +
                                          "readonly INTEGER," +
                                          "deleteduser INTEGER," +
                                          "seqno_read_mark INTEGER," +
                                          "translation INTEGER," +
                                          "UNIQUE(userid, " +
                                                 "threadid) ON CONFLICT REPLACE)" );
    }

    /**
     * The schema is at version 1, so no upgrade step exists.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
    }

    /**
     * Returns null when no user id is available, which insert and update use to skip the write.
     * Every other row is tagged with the current user id, booleans become 1 or 0, and the
     * "translation" column holds isVisible().
     */
    ContentValues toContentValues( ChatThreadInfo chatInfo )
    {
        ContentValues oResult = null;
        String userId = getUserId();

        if  ( userId != null )
        {
            oResult = new ContentValues();
            oResult.put( "userid",               userId );
            oResult.put( "threadid",             chatInfo.getThreadId() );
            oResult.put( "friend_id",            chatInfo.getFriendId() );
            oResult.put( "notificationOn",       chatInfo.isNotificationEnabled() ? 1 : 0 );
            oResult.put( "pictureurl",           chatInfo.getPictureUrl() );
            oResult.put( "profileimageurl",      chatInfo.getProfileImageUrl() );
            oResult.put( "lastmessageseqno",     chatInfo.getLastMessageSeqNo() );
            oResult.put( "lastmessagesentbyme",  chatInfo.isLastMessageSentByMe() ? 1 : 0 );
            oResult.put( "lastnondeletedseqno",  chatInfo.getSeqNoBase() );
            oResult.put( "newmessages",          chatInfo.getNewMessageCount() );
            oResult.put( "username",             chatInfo.getFriendName() );

            Location location = chatInfo.getLocation();

            // With no location the five location columns are left out. A replacing insert then
            // stores NULL in them, while update keeps their previous values.
            if  ( location != null )
            {
                oResult.put( "locationcountry",   location.getCountry() );
                oResult.put( "locationcountrycode",  location.getCountryCode() );
                oResult.put( "locationstate",  location.getState() );
                oResult.put( "locationcity",  location.getCity() );
                oResult.put( "locationtimezoneid",  location.getTimeZoneId() );
            }

            oResult.put( "gender",               chatInfo.getGender() );
            oResult.put( "message",              chatInfo.getLastMessage() );
            // getLastMessageDate() is dereferenced here, so it must not be null. It is stored as
            // milliseconds so getChatList can sort on it numerically.
            oResult.put( "date",                 chatInfo.getLastMessageDate().getTime() );
            oResult.put( "friendstate",          chatInfo.getFriendState() );
            oResult.put( "readonly",             chatInfo.isReadOnly() ? 1 : 0 );
            oResult.put( "deleteduser",          chatInfo.isDeleted() ? 1 : 0 );
            oResult.put( "seqno_read_mark",      chatInfo.getSeqNoReadMark() );
            oResult.put( "translation",          (chatInfo.isVisible()) ? 1 : 0);
        }

        return oResult;
    }

    /**
     * Returns the row id from insertValues, or -1 when there is no current user.
     */
    public long insert( ChatThreadInfo chatItem )
    {
        long nResult;
        ContentValues values = toContentValues( chatItem );

        if  ( values == null )
        {
           nResult = -1;
        }
        else
        {
            // Shares the class lock with update and deleteByThreadId, so these writes never
            // interleave.
            synchronized ( ChatListDatabase.class )
            {
                nResult = insertValues( values );
            }
        }

        return nResult;
    }

    /**
     * CONFLICT_REPLACE plus the table's unique (userid, threadid) make this an upsert: an existing
     * row for the thread is removed and a new one written. insertWithOnConflict returns -1 when
     * SQLite reports an error.
     */
    private long insertValues( ContentValues values )
    {
        SQLiteDatabase db = getWritableDatabase();
        long nResult;

        nResult = db.insertWithOnConflict( "chatlist", null, values, SQLiteDatabase.CONFLICT_REPLACE );
        return nResult;
    }

    /**
     * Reads the cursor's current row by column name, so the query must select every column; both
     * callers use *. A Location is always built, even when its five columns are NULL, with its
     * last three arguments null. The "translation" column becomes the visible flag.
     */
    private ChatThreadInfo readChatItem( Cursor cursor )
    {
        ChatThreadInfo chatItem;

        chatItem = new ChatThreadInfo( cursor.getString( cursor.getColumnIndex( "threadid" ) ),
                                       cursor.getString( cursor.getColumnIndex( "friend_id" ) ),
                                       ( cursor.getInt( cursor.getColumnIndex( "notificationOn" ) ) == 1 ),
                                           cursor.getString( cursor.getColumnIndex( "pictureurl" ) ) ,
                                               cursor.getString( cursor.getColumnIndex( "profileimageurl" ) ),
                                                   cursor.getInt( cursor.getColumnIndex( "lastmessageseqno" ) ),
                                                   cursor.getInt( cursor.getColumnIndex( "lastmessagesentbyme" ) ),
                                                   cursor.getInt( cursor.getColumnIndex( "lastnondeletedseqno" ) ),
                                                   cursor.getInt( cursor.getColumnIndex( "newmessages" ) ),
                                                   cursor.getString( cursor.getColumnIndex( "username" ) ),
                                                   new Location( cursor.getString( cursor.getColumnIndex( "locationcountry" ) ),
                                                                 cursor.getString( cursor.getColumnIndex( "locationcountrycode" ) ),
                                                                 cursor.getString( cursor.getColumnIndex( "locationstate" ) ),
                                                                 cursor.getString( cursor.getColumnIndex( "locationcity" ) ),
                                                                 cursor.getString( cursor.getColumnIndex( "locationtimezoneid" ) ),
                                                                 null,
                                                                 null,
                                                                 null ),
                                                   cursor.getString( cursor.getColumnIndex( "gender" ) ),
                                                   cursor.getString( cursor.getColumnIndex( "message" ) ),
                                                   new Date( cursor.getLong( cursor.getColumnIndex( "date" ) ) ),
                                                   cursor.getString( cursor.getColumnIndex( "friendstate" ) ),
                                                   ( cursor.getInt( cursor.getColumnIndex( "readonly" ) ) == 1 ),
                                                   ( cursor.getInt( cursor.getColumnIndex( "deleteduser" ) ) == 1 ),
                                                   cursor.getInt( cursor.getColumnIndex( "seqno_read_mark" ) ),
                                                       cursor.getInt( cursor.getColumnIndex( "translation" ) ) == 1);
        return chatItem;
    }

    /**
     * Deletes rows with this thread id under every user id and does not check for a signed-in
     * user. Errors are logged and not rethrown.
     */
    public void deleteByThreadId( String threadId )
    {
        synchronized ( ChatListDatabase.class )
        {
            SQLiteDatabase db = getWritableDatabase();

            try
            {
                db.delete( "chatlist", "threadid = ?", new String[]{ threadId } );
                Logger.logDebug( logTag, "delete ChatItemInfo " + threadId );
            }
            catch ( Exception exp )
            {
                Logger.logErrorException( logTag, exp );
            }
        }
    }

    /**
     * The query must contain exactly one "?", which is bound to the current user id, and rows are
     * read in cursor order. Returns null when there is no user and an empty list when nothing
     * matches. The cursor is closed even if reading throws.
     */
    private List<ChatThreadInfo> queryChatItems( String sqlQuery )
    {
        List<ChatThreadInfo> oResult = null;
        String userId = getUserId();

        if  ( userId != null )
        {
            oResult = new ArrayList<>();

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;

            try
            {
                cursor = db.rawQuery( sqlQuery, new String[]{ userId } );

                if ( (cursor.getCount() > 0) && (cursor.moveToFirst()) )
                {
                    do
                    {
                        ChatThreadInfo chatItem;

                        chatItem = readChatItem( cursor );
                        oResult.add( chatItem );
                    }
                    while  ( cursor.moveToNext() );
                }
            }
            finally
            {
                StreamUtils.closeQuietly( cursor );
            }
        }

        return oResult;
    }

    /**
     * The unique (userid, threadid) constraint means at most one row can match. Returns null when
     * no user is signed in or the thread is not cached.
     */
    public ChatThreadInfo getByThreadId( String threadId )
    {
        ChatThreadInfo result = null;
        Cursor cursor = null;

        if  ( getUserId() != null )
        {
            SQLiteDatabase db = getReadableDatabase();

            try
            {
                cursor = db.query( "chatlist",
                                   new String[]{ "*" },
                                   "userid = ? AND threadid = ?",
                                   new String[]{ getUserId(), threadId },
                                   null,
                                   null,
                                   null,
                                   null );

                if ( (cursor != null) && (cursor.getCount() > 0) )
                {
                    cursor.moveToFirst();
                    result = readChatItem( cursor );
                }
                else
                {
                    result = null;
                }
            }
            finally
            {
                StreamUtils.closeQuietly( cursor );
            }
        }

        return result;
    }

    /**
     * friend_id is not unique, so if several of the user's threads share a friend, the first row
     * the query yields is returned; no ORDER BY fixes which one that is.
     */
    public ChatThreadInfo getByFriendId( String friendId )
    {
        ChatThreadInfo result = null;
        Cursor cursor = null;

        if  ( getUserId() != null )
        {
            SQLiteDatabase db = getReadableDatabase();

            try
            {
                cursor = db.query( "chatlist",
                                   new String[]{ "*" },
                                   "userid = ? AND friend_id = ?",
                                   new String[]{ getUserId(), friendId },
                                   null,
                                   null,
                                   null,
                                   null );

                if ( (cursor != null) && (cursor.getCount() > 0) )
                {
                    cursor.moveToFirst();
                    result = readChatItem( cursor );
                }
                else
                {
                    result = null;
                }
            }
            finally
            {
                StreamUtils.closeQuietly( cursor );
            }
        }

        return result;
    }

    /**
     * Lists the current user's threads, newest last message first. Rows whose message is the
     * literal marker "<< EMPTY >>" are hidden. Under SQL comparison rules rows with a NULL message
     * are hidden as well, since <> against NULL yields NULL.
     */
    public List<ChatThreadInfo> getChatList()
    {
        String sqlQuery = "SELECT *\n" +
                               "FROM chatlist\n" +
                               "WHERE userid = ?\n" +
                               "AND message <> \"<< EMPTY >>\"\n" +
                             "ORDER BY date DESC";

        return queryChatItems( sqlQuery );
    }

    /**
     * Rewrites the existing row in place, so its id is kept. Nothing happens when no user is
     * signed in or no row exists yet, so a thread must be inserted before it can be updated. The
     * userid in the WHERE clause is taken from the values just built, so the filter matches the id
     * being written.
     */
    public void update( ChatThreadInfo threadItem )
    {
        synchronized ( ChatListDatabase.class )
        {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = toContentValues( threadItem );

            if  ( values != null )
            {
                db.update("chatlist", values,"userid = ? AND threadid = ?", new String[]{values.getAsString( "userid" ), threadItem.getThreadId()});
            }
        }
    }

    /**
     * Only moves the read mark forward. With a stored mark of 10, a call with 12 writes 12, while
     * 8 or 10 leaves the row unchanged. Threads not cached for the current user are ignored.
     */
    public void updateReadMark( String threadId, long seqNoReadMark )
    {
        ChatThreadInfo chatItem = getByThreadId( threadId );

        if  ( (chatItem != null) && (chatItem.getSeqNoReadMark() < seqNoReadMark) )
        {
            chatItem.setSeqNoReadMark( seqNoReadMark );
            update( chatItem );
        }
    }

    /**
     * Returns false only when the id is non-empty and the user's cached thread exists with
     * isVisible() false, meaning its "translation" column is 0. An empty id, an unknown thread or
     * no signed-in user all give true.
     */
    public boolean canSkipTranslation(String threadId)
    {
        boolean canSkipping = true;

        if  ( !TextUtils.isEmpty(threadId) )
        {
            ChatThreadInfo thread = getByThreadId(threadId);

            if  ( (thread != null) && !thread.isVisible() )
            {
                canSkipping = false;
            }
        }

        return canSkipping;
    }

} // End class ChatListDatabase
