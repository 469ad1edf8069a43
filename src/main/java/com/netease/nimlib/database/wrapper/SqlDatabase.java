/*
 * Abstract database used by the SDK's plain and encrypted engines, which DataBaseWrapper holds. A
 * caller opens it first with each table's schema history and the target version; every other
 * method then acts on that open database with the same meaning as the matching SQLiteDatabase
 * method.
 */
package com.netease.nimlib.database.wrapper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The SDK's database: opened once with its tables' schema, then queried and changed by SQL.
 */
public abstract class SqlDatabase {

    /**
     * Opens (creating or upgrading to dbVersion) the database file dbName; false when it can't be
     * opened.
     */
    public abstract boolean open(Context context, String dbName, String dbKey, DbArgument[] dbArguments, int dbVersion);

    /**
     * DatabaseManager checks this to decide whether a database must be opened again.
     */
    public abstract boolean isOpen();

    public abstract void close();

    /**
     * The listener is only told of creation or upgrade during open, so it has to be set before
     * that.
     */
    public abstract void setListener(DbListener listener);

    /**
     * Each begin needs a matching endTransaction; work ends up committed only if
     * setTransactionSuccessful was called before it.
     */
    public abstract void beginTransaction();

    public abstract void setTransactionSuccessful();

    public abstract void endTransaction();

    public abstract boolean inTransaction();

    public abstract boolean isReadOnly();

    public abstract boolean isDbLockedByCurrentThread();

    public abstract void acquireReference();

    public abstract void releaseReference();

    public abstract long insert(String table, String nullColumnHack, ContentValues values);

    public abstract long insertOrThrow(String table, String nullColumnHack, ContentValues values);

    public abstract long replace(String table, String nullColumnHack, ContentValues values);

    public abstract long replaceOrThrow(String table, String nullColumnHack, ContentValues values);

    public abstract long update(String table, ContentValues values, String whereClause, String[] whereArgs);

    public abstract int delete(String table, String whereClause);

    public abstract int delete(String table, String whereClause, String[] whereArgs);

    /**
     * In PlainDatabase a failing statement throws, so the result is true whenever the call
     * returns.
     */
    public abstract boolean execSQL(String sql);

    public abstract boolean execSQL(String sql, Object[] bindArgs);

    public abstract Cursor rawQuery(String sql);

    public abstract Cursor rawQuery(String sql, String[] selectionArgs);
}
