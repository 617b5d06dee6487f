/*
 * Shared base for the app's SQLite helpers; it only forwards context, database name, cursor
 * factory and schema version to SQLiteOpenHelper.
 */
package com.torsano.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {
    public AbstractDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
