/*
 * Wraps one Android SQLiteDatabase. open resolves the path, creates missing parent directories and
 * opens the file with CREATE_IF_NECESSARY and a handler that only logs corruption. It then runs
 * migrate as one transaction and tells the listener of a create or an upgrade. Every other method
 * forwards to the platform database and needs a successful open first, since db is null before
 * that and after a failed open.
 */
package com.netease.nimlib.database.plain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.netease.nimlib.database.DatabaseCorruptionHelper;
import com.netease.nimlib.database.wrapper.DbArgument;
import com.netease.nimlib.database.wrapper.DbListener;
import com.netease.nimlib.database.wrapper.SqlDatabase;
import com.netease.nimlib.log.file.core.Logger2;

import java.io.File;
import java.util.List;

/**
 * An unencrypted SQLite database. A relative dbName lies under the app's data dir. A file that
 * can't be opened is left in place: the failure is logged and, when it is corruption, flagged
 * through DatabaseCorruptionHelper so the SDK can rebuild the database.
 */
public class PlainDatabase extends SqlDatabase {

    private static final String TAG = "PlainDatabase";

    /**
     * Keeps a corrupt file for the SDK to decide on, instead of the platform deleting it.
     */
    private static final DatabaseErrorHandler KEEP_FILE = dbObj -> Logger2.error(TAG, "corruption reported: " + dbObj.getPath());

    /**
     * Null before open and after a failed open; close leaves it set but closed, which isOpen
     * reports.
     */
    private SQLiteDatabase db;
    /**
     * migrate runs only inside open, so a listener must be set before open to hear of a create or
     * upgrade.
     */
    private DbListener listener;

    @Override
    public boolean open(Context context, String dbName, String dbKey, DbArgument[] dbArguments, int dbVersion) {
        File file = new File(dbName);
        if (!file.isAbsolute()) {
            file = new File(context.getApplicationInfo().dataDir, dbName);
        }
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY, KEEP_FILE);
            // Null arguments count as no tables: the version is still stamped, but no table is
            // made.
            migrate(dbArguments == null ? new DbArgument[0] : dbArguments, dbVersion);
            return true;
        } catch (RuntimeException e) {
            Logger2.error(TAG, "open database failed: " + dbName, e);
            DatabaseCorruptionHelper.markCorruptIfNeeded(dbName, e);
            if (db != null) {
                db.close();
                db = null;
            }
            return false;
        }
    }

    /**
     * A fresh database gets each table's newest step up to dbVersion; an older one runs, table by
     * table, the upgrade SQL of every step above its version.
     */
    private void migrate(DbArgument[] dbArguments, int dbVersion) {
        // Version 0 means a fresh file. Example with steps 1, 3 and 5 and dbVersion 4: from
        // oldVersion 2, step 1 is only remembered, step 3 runs getUpgradeSql(step 1), and step 5
        // stops the loop; from 0, no upgrade runs and step 3's create SQL does.
        int oldVersion = db.getVersion();
        // A file at or above dbVersion is left alone and the listener is not called.
        if (oldVersion >= dbVersion) {
            return;
        }
        db.beginTransaction();
        try {
            for (DbArgument argument : dbArguments) {
                DbArgument.Step last = null;
                for (DbArgument.Step step : argument.getSteps()) {
                    // The break relies on each table's steps being in rising version order.
                    if (step.getVersion() > dbVersion) {
                        break;
                    }
                    if (oldVersion > 0 && step.getVersion() > oldVersion) {
                        run(step.getUpgradeSql(last));
                    }
                    last = step;
                }
                // A table with no step at or below dbVersion gets no create SQL.
                if (oldVersion == 0 && last != null) {
                    run(last.getCreateSql());
                }
            }
            // The version is stamped inside the transaction, so a failing step leaves schema and
            // version as they were and the next open runs the migration again.
            db.setVersion(dbVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The listener is called after the transaction has ended, with the new version already
        // stored.
        if (listener != null) {
            if (oldVersion == 0) {
                listener.onCreate(this, dbVersion);
            } else {
                listener.onUpgrade(this, oldVersion, dbVersion);
            }
        }
    }

    private void run(String[] sqls) {
        // A null array means the step has nothing to run for this path.
        if (sqls == null) {
            return;
        }
        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    @Override
    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    @Override
    public void close() {
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void setListener(DbListener listener) {
        this.listener = listener;
    }

    @Override
    public void beginTransaction() {
        db.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        db.endTransaction();
    }

    @Override
    public boolean inTransaction() {
        return db.inTransaction();
    }

    @Override
    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return db.isDbLockedByCurrentThread();
    }

    @Override
    public void acquireReference() {
        db.acquireReference();
    }

    @Override
    public void releaseReference() {
        db.releaseReference();
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    @Override
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    @Override
    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    @Override
    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.replaceOrThrow(table, nullColumnHack, values);
    }

    @Override
    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * No arguments are bound, so whereClause must hold its values inline rather than as ?
     * placeholders.
     */
    @Override
    public int delete(String table, String whereClause) {
        return db.delete(table, whereClause, null);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    @Override
    public boolean execSQL(String sql) {
        db.execSQL(sql);
        return true;
    }

    @Override
    public boolean execSQL(String sql, Object[] bindArgs) {
        // A null array becomes an empty one because SQLiteDatabase's execSQL with bind arguments
        // rejects null.
        db.execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
        return true;
    }

    @Override
    public Cursor rawQuery(String sql) {
        return db.rawQuery(sql, null);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }
}
