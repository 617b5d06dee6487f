/*
 * Stores chat messages in the SQLite table "message" of database "surf_msg", through one shared
 * instance from getInstance, with an index on (threadid, messageseqno) matching the lookups by
 * thread and sequence number. Message objects are mapped to columns by toContentValues and rebuilt
 * by readMessage. insert and update both call findId to keep at most one row per thread and
 * sequence number once a sequence number is set. markAsSent finds a stored message by uuid or
 * local id, marks it SENT with the sequence number and date from a MessageInfo, and saves it
 * through update. Writes and single-row lookups hold the MessageDatabase.class monitor, while
 * markAsSent locks the instance itself.
 */
package com.torsano.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.dramezo.api.dto.MessageInfo;
import com.torsano.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessageDatabase extends AbstractDatabaseHelper {
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile MessageDatabase instance;

    private MessageDatabase(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version changes no schema by itself.
        super(context, "surf_msg", null, 1);
    }

    /**
     * Double-checked locking: only calls made before creation contend for the class monitor, and
     * later calls return the published instance without locking.
     */
    public static MessageDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageDatabase.class) {
                if (instance == null) {
                    instance = new MessageDatabase(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "message" + "(" +
                "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "threadid" + " TEXT," +
                "messageseqno" + " INTEGER," +
                "sentbyme" + " INTEGER," +
                "datemessagesent" + " INTEGER," +
                "messagecontent" + " TEXT," +
                "title" + " TEXT," +
                "media_type" + " TEXT," +
                "media_url" + " TEXT," +
                "media_height" + " INTEGER," +
                "media_width" + " INTEGER," +
                "media_original_height" + " INTEGER," +
                "media_original_width" + " INTEGER," +
                "button_caption" + " TEXT," +
                "linkurl" + " TEXT," +
                "state" + " TEXT," +
                "updateneeded" + " INTEGER," +
                "uuid" + " TEXT," +
                "deleted" + " INTEGER," +
                "system_message" + " INTEGER," +
                "translated_message" + " TEXT" +
                ")");

        // The composite index matches the thread-and-sequence where clauses of findId and
        // isDeleted and the per-thread queries ordered by messageseqno.
        db.execSQL("CREATE INDEX message_index ON message (threadid, messageseqno)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean exists(String threadId, long seqNo) {
        // True when any row, deleted or not, holds this thread and sequence number.
        return findId(threadId, seqNo) >= 0;
    }

    /**
     * Each column takes the accessor shown beside it, and readMessage reads the same columns back
     * into the Message constructor, so both must change together. State is stored as the enum
     * ordinal, so reordering Message.MessageState changes what stored rows mean. getSentDate must
     * not be null, since getTime is called on it.
     */
    private ContentValues toContentValues(Message message) {
        ContentValues values = new ContentValues();

        values.put("threadid", message.getText());
        values.put("messageseqno", message.getSeqNo());
        values.put("sentbyme", message.isSentByMe() ? 1 : 0);
        values.put("datemessagesent", message.getSentDate().getTime());
        values.put("messagecontent", message.getContent());
        values.put("title", message.getTitle());

        Message.MediaAttachment media = message.getMedia();
        // Without media the six media columns stay absent, so readMessage later finds no URL and
        // builds the message with no attachment.
        if (media != null) {
            values.put("media_type", media.type);
            values.put("media_url", media.url);
            values.put("media_height", media.height);
            values.put("media_width", media.width);
            values.put("media_original_height", media.originalHeight);
            values.put("media_original_width", media.originalWidth);
        }

        values.put("button_caption", message.getButtonCaption());
        values.put("linkurl", message.getLinkUrl());
        values.put("state", message.getState().ordinal());
        values.put("updateneeded", message.isDeleted() ? 1 : 0);
        values.put("uuid", message.getExtraInfo());
        values.put("deleted", message.isSynced() ? 1 : 0);
        values.put("system_message", message.isSystemMessage() ? 1 : 0);
        values.put("translated_message", message.getTranslatedText());

        return values;
    }

    public long insert(Message message) {
        long id = -1;
        // A null message inserts nothing and returns -1.
        if (message != null) {
            ContentValues values = toContentValues(message);
            synchronized (MessageDatabase.class) {
                // The exists check and the insert share one hold of the class monitor, so two
                // inserts of the same thread and sequence number run one after the other and the
                // second finds the first. Messages with UNSET_SEQ_NO skip the check and always
                // insert. Returns -1 when the row already exists.
                if (message.getSeqNo() == Message.UNSET_SEQ_NO
                        || !exists(message.getText(), message.getSeqNo())) {
                    SQLiteDatabase db = getWritableDatabase();
                    id = db.insert("message", null, values);
                }
            }
        }
        return id;
    }

    /**
     * Removes one row by primary key; update uses it to drop a duplicate row.
     */
    public void deleteById(long id) {
        synchronized (MessageDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("message", "id" + " = ?",
                    new String[] { String.valueOf(id) });
        }
    }

    private Message readMessage(Cursor cursor) {
        Message.MediaAttachment media = null;

        String url = cursor.getString(cursor.getColumnIndex("media_url"));
        // Media is rebuilt only when media_url is non-empty, whatever the other media columns
        // hold.
        if (!TextUtils.isEmpty(url)) {
            String type = cursor.getString(cursor.getColumnIndex("media_type"));
            int width = cursor.getInt(cursor.getColumnIndex("media_width"));
            int height = cursor.getInt(cursor.getColumnIndex("media_height"));
            Integer originalWidth = cursor.getInt(cursor.getColumnIndex("media_original_width"));
            Integer originalHeight = cursor.getInt(cursor.getColumnIndex("media_original_height"));

            media = new Message.MediaAttachment(type, url, width, height, originalWidth, originalHeight);
        }

        Message message = null;
        // The stored state integer indexes MessageState.values(), so a number outside the enum's
        // range throws ArrayIndexOutOfBoundsException. The id is parsed from its text form, and
        // each flag column counts as true only when it equals 1.
        message = new Message(
                Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))),
                cursor.getString(cursor.getColumnIndex("threadid")),
                cursor.getLong(cursor.getColumnIndex("messageseqno")),
                cursor.getInt(cursor.getColumnIndex("sentbyme")) == 1,
                new Date(cursor.getLong(cursor.getColumnIndex("datemessagesent"))),
                cursor.getString(cursor.getColumnIndex("messagecontent")),
                cursor.getString(cursor.getColumnIndex("translated_message")),
                cursor.getString(cursor.getColumnIndex("title")),
                media,
                cursor.getString(cursor.getColumnIndex("button_caption")),
                cursor.getString(cursor.getColumnIndex("linkurl")),
                Message.MessageState.values()[
                        cursor.getInt(cursor.getColumnIndex("state"))],
                cursor.getInt(cursor.getColumnIndex("updateneeded")) == 1,
                cursor.getString(cursor.getColumnIndex("uuid")),
                cursor.getInt(cursor.getColumnIndex("deleted")) == 1,
                cursor.getInt(cursor.getColumnIndex("system_message")) == 1);

        return message;
    }

    /**
     * Returns null when no row has this id; the column list covers every column readMessage reads.
     */
    public Message getById(long id) {
        Message message = null;

        synchronized (MessageDatabase.class) {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.
                    query("message",
                            new String[] { "id", "threadid", "messageseqno", "sentbyme", "datemessagesent",
                                    "messagecontent", "title", "media_type", "media_url", "media_height", "media_width",
                                    "media_original_height", "media_original_width", "button_caption", "linkurl",
                                    "state", "updateneeded", "uuid", "deleted", "system_message", "translated_message" },
                            "id" + "=?",
                            new String[] { String.valueOf(id) }, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    message = readMessage(cursor);
                }
                cursor.close();
            }
        }

        return message;
    }

    /**
     * Returns the first row with this uuid, or null when none matches.
     */
    public Message findByUuid(String uuid) {
        Message message = null;

        synchronized (MessageDatabase.class) {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.
                    query("message",
                            new String[] { "id", "threadid", "messageseqno", "sentbyme", "datemessagesent",
                                    "messagecontent", "title", "media_type", "media_url", "media_height", "media_width",
                                    "media_original_height", "media_original_width", "button_caption", "linkurl",
                                    "state", "updateneeded", "uuid", "deleted", "system_message", "translated_message" },
                            "uuid" + "=?",
                            new String[] { uuid }, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    message = readMessage(cursor);
                }
                cursor.close();
            }
        }

        return message;
    }

    /**
     * Inclusive at both ends and ascending by sequence number, with deleted rows and every state
     * included. Example: 10 to 12 returns sequence numbers 10, 11 and 12 where stored. An
     * SQLiteException is printed and the list gathered so far is returned.
     */
    public List<Message> getRange(String threadId, long seqNumFrom, long seqNumTo) {
        List<Message> messageList = new ArrayList<>();

        String sqlStr = "SELECT * FROM " + "message" + " WHERE " +
                "threadid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(threadId)) +
                " AND " +
                "messageseqno" + " >= " + seqNumFrom +
                " AND " +
                "messageseqno" + " <= " + seqNumTo +
                " ORDER BY " + "messageseqno";

        try {
            Cursor cursor = getReadableDatabase().rawQuery(sqlStr, null);

            while(cursor.moveToNext()) {
                messageList.add(readMessage(cursor));
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return messageList;
    }

    /**
     * Pages backwards from maxSeqNo: rows are read newest first so LIMIT keeps those just below
     * it, then reversed to ascending order. Example: sequence numbers 1 to 50 with maxSeqNo 30 and
     * limit 10 read 29 down to 20 and return 20 to 29. maxSeqNo -1 lifts the upper bound, and a
     * limit of 0 or less lifts the cap.
     */
    public List<Message> getPreviousPage(String threadId, long maxSeqNo, int limit) {
        List<Message> messageList = new ArrayList<>();

        // Only non-deleted rows whose stored state ordinal is 1 or 2 are paged.
        StringBuilder builder = new StringBuilder(
                "SELECT * FROM message WHERE threadid=" + DatabaseUtils.sqlEscapeString(String.valueOf(threadId)) +
                        " AND (deleted IS NULL OR deleted=0)" +
                        " AND (state='1' OR state='2' ) ");

        if (maxSeqNo != -1) {
            builder.append(" AND ").append("messageseqno").append(" < ").append(maxSeqNo);
        }
        builder.append(" ORDER BY ").append("messageseqno").append(" DESC");
        if (limit > 0) {
            builder.append(" LIMIT ").append(limit);
        }

        try {
            Cursor cursor = getReadableDatabase().rawQuery(builder.toString(), null);

            while(cursor.moveToNext()) {
                messageList.add(readMessage(cursor));
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * Returns this thread's non-deleted rows with sentbyme 1 and a state ordinal other than 1,
     * earliest send time first.
     */
    public List<Message> getUnsentByThread(String threadId) {
        List<Message> messageList = new ArrayList<>();

        String sqlStr = "SELECT * FROM " + "message" + " WHERE " +
                "threadid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(threadId)) + " AND " +
                "(deleted IS NULL OR deleted=0)" + " AND " +
                "sentbyme" + "=" + "'" + 1 + "'" + " AND " +
                "state" + "!=" + "'" + 1 + "'" +
                " ORDER BY " + "datemessagesent";

        Cursor cursor = getReadableDatabase().rawQuery(sqlStr, null);

        if (cursor.moveToFirst()) {
            do {
                messageList.add(readMessage(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return messageList;
    }

    private int findId(String threadId, long seqNo) {
        return queryId(threadAndSeqWhere(threadId, seqNo));
    }

    /**
     * Runs a raw where clause, so callers must quote any text in it as threadAndSeqWhere does.
     * Returns the first matching id, or -1 for no match or any exception.
     */
    private int queryId(String where) {
        int returnValue = -1;

        synchronized (MessageDatabase.class) {
            try {
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = db.rawQuery("select " + "id" +
                        " from " + "message" + " where " + where, null);

                if (cursor.getCount() == 0) {
                    cursor.close();
                    return returnValue;
                }

                cursor.moveToFirst();
                returnValue = cursor.getInt(0);
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                returnValue = -1;
            }
        }

        return returnValue;
    }

    /**
     * The thread id is quoted by sqlEscapeString, and a null id becomes the text "null" through
     * String.valueOf; seqNo is numeric and is appended as is.
     */
    private String threadAndSeqWhere(String threadId, long seqNo) {
        return "threadid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(threadId)) + " and " +
                "messageseqno" + "=" + seqNo;
    }

    private String deletedWhere(String threadId, long seqNo) {
        return threadAndSeqWhere(threadId, seqNo) + " and " + "deleted" + " = 1";
    }

    public boolean isDeleted(String threadId, long seqNo) {
        // True only when a row with this thread and sequence number has deleted set to 1.
        return queryId(deletedWhere(threadId, seqNo)) != -1;
    }

    /**
     * MAX over no rows gives one row holding NULL, which the isNull check turns into -1. -1 also
     * comes back on any exception, so an empty thread and a failed query look the same. The
     * maximum is read with getInt and returned as an int.
     */
    public int getMaxSeqNo(String threadId) {
        int returnValue = -1;
        synchronized (MessageDatabase.class) {
            try {
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = db.rawQuery("select max(" + "messageseqno" + ") from " +
                        "message" + " where " + "threadid" + "="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(threadId)), null);
                if (cursor == null) {
                    return returnValue;
                }
                cursor.moveToFirst();

                if (cursor.getCount() == 0) {
                    cursor.close();
                    return returnValue;
                }

                if (cursor.isNull(0)) {
                    cursor.close();
                    return returnValue;
                }

                returnValue = cursor.getInt(0);
                cursor.close();
            } catch (Exception ignored) {
                returnValue = -1;
            }
        }

        return returnValue;
    }

    public int update(Message message) {
        int returnValue = -1;
        if (message != null) {
            // Drop another stored row that already holds this thread and sequence number
            if (message.getLocalId() != -1 && message.getSeqNo() != Message.UNSET_SEQ_NO) {
                // Example: a message with local id 7 and sequence number 42, while row 9 already
                // holds 42 in the same thread, makes row 9 go before row 7 is rewritten. This step
                // runs before the class monitor below is taken.
                int dupeId = findId(message.getText(), message.getSeqNo());
                if (dupeId >= 0 && dupeId != message.getLocalId()) {
                    deleteById(dupeId);
                }
            }

            ContentValues values = toContentValues(message);

            synchronized (MessageDatabase.class) {
                SQLiteDatabase db = getWritableDatabase();

                // Rows are matched by local id when one is known, else by thread and sequence
                // number; with neither, nothing is written and -1 is returned. Otherwise the
                // result is the count of rows changed.
                if (message.getLocalId() != -1) {
                    returnValue = db.update("message", values, "id" + " = ?",
                            new String[] { String.valueOf(message.getLocalId()) });
                } else if (message.getSeqNo() != Message.UNSET_SEQ_NO) {
                    returnValue = db.update("message", values,
                            "threadid" + " = ? and " + "messageseqno" + " = ?",
                            new String[] { message.getText(), String.valueOf(message.getSeqNo()) });
                }
            }
        }

        return returnValue;
    }

    /**
     * Empties the table for every thread.
     */
    public void deleteAll() {
        synchronized (MessageDatabase.class) {
            getWritableDatabase().delete("message", null, null);
        }
    }

    /**
     * Deleted rows count too; try-with-resources closes the cursor on return.
     */
    public boolean hasMessagesInThread(String threadId) {
        SQLiteDatabase db = getReadableDatabase();
        synchronized (MessageDatabase.class) {
            try (Cursor cursor = db.query("message", new String[] { "id" }, "threadid" + "=?",
                    new String[] { threadId }, null, null, null)) {
                return cursor.moveToNext();
            }
        }
    }

    /**
     * Newest non-deleted message of the thread by sequence number, skipping negative sequence
     * numbers; null when there is none.
     */
    public Message getLatest(String threadId) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + "message" + " WHERE " + "threadid" + "="
                + DatabaseUtils.sqlEscapeString(String.valueOf(threadId)) + " AND " +
                "messageseqno" + ">=0 AND (deleted IS NULL OR deleted=0) ORDER BY " + "messageseqno" + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        Message message = null;
        if (cursor.moveToFirst()) {
            message = readMessage(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Synchronized on the instance, not on the class monitor used elsewhere. A null uuid falls
     * back to the local id. Returns the updated message, or null when nothing is found or it is
     * already SENT, and nothing is written then. message must be non-null once a stored, unsent
     * message is found. The new sequence number lets update remove another row already holding it
     * in the thread.
     */
    public synchronized Message markAsSent(String uuid, long localId, MessageInfo message) {
        Message localMessage;
        if (uuid == null) {
            localMessage = getById(localId);
        } else {
            localMessage = findByUuid(uuid);
        }
        if (localMessage != null && localMessage.getState() != Message.MessageState.SENT) {
            localMessage.setState(Message.MessageState.SENT);
            localMessage.setSeqNo(message.getMessageSeqNo());
            localMessage.setSentDate(message.getDateMessageSent());
            update(localMessage);
        } else {
            localMessage = null;
        }
        return localMessage;
    }
}
