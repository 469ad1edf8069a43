/*
 * Wraps another SqlDatabase and forwards every overridden call to it. Inserts, replaces, deletes,
 * open, execSQL and rawQuery are also bracketed by ReportManager start and end calls, tagged with
 * the database name and whether the delegate is an EncryptedSqlDatabase; open is what records
 * both. While MsgDBHelper.abTestSelected is set, the argument arrays of delete, execSQL and
 * rawQuery first go through ArgSanitizer with null-to-empty mappers. Static helpers build database
 * file paths whose suffix depends on a manifest meta-data flag that is read once and cached.
 */
package com.netease.nimlib.database.wrapper;

import app.bridge.StringUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.BaseBundle;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.ArgSanitizer;
import com.netease.nimlib.database.encrypt.EncryptedSqlDatabase;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.report.model.ReportToken;
import com.netease.nimlib.session.MsgDBHelper;

public class DataBaseWrapper extends SqlDatabase {
    /**
     * Shared by all instances: null means not read yet; once set to true or false it is not read
     * again in the process.
     */
    private static Boolean legacyFlagCache;

    /**
     * Target of every overridden call.
     */
    private final SqlDatabase delegate;
    private final boolean hasTag;
    private final String tag;
    /**
     * Set only in open; reports made before open carry a null name and isEncrypted false.
     */
    private String dbName;
    private boolean isEncrypted;

    /**
     * No tag: getTag returns null and hasTag is false.
     */
    public DataBaseWrapper(SqlDatabase delegate) {
        this.delegate = delegate;
        this.tag = null;
        this.hasTag = false;
    }

    /**
     * hasTag is true here even when tag is null.
     */
    public DataBaseWrapper(SqlDatabase delegate, String tag) {
        this.delegate = delegate;
        this.tag = tag;
        this.hasTag = true;
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void beginTransaction() {
        delegate.beginTransaction();
    }

    @Override
    public void endTransaction() {
        delegate.endTransaction();
    }

    /**
     * Reported calls follow one pattern: start a token with dbName, call the delegate, end the
     * token with isEncrypted, and return the delegate's result unchanged.
     */
    @Override
    public long insert(String table, String whereClause, ContentValues values) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        long res = delegate.insert(table, whereClause, values);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return res;
    }

    @Override
    public long insertOrThrow(String table, String whereClause, ContentValues values) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        long res = delegate.insertOrThrow(table, whereClause, values);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return res;
    }


    @Override
    public long replace(String table, String whereClause, ContentValues values) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        long res = delegate.replace(table, whereClause, values);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return res;
    }

    @Override
    public long replaceOrThrow(String table, String whereClause, ContentValues values) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        long res = delegate.replaceOrThrow(table, whereClause, values);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return res;
    }

    /**
     * Forwarded without reporting, unlike insert and delete.
     */
    @Override
    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return delegate.update(table, values, whereClause, whereArgs);
    }

    @Override
    public int delete(String table, String whereClause) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        int res = delegate.delete(table, whereClause);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return res;
    }

    /**
     * With the A/B flag set, whereArgs go through ArgSanitizer with a mapper that turns null into
     * "" before the delete; the report token is already started by then.
     */
    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        if(MsgDBHelper.abTestSelected){
            ArgSanitizer.sanitize(whereArgs, DataBaseWrapper::toEmptyString);
        }
        int res = delegate.delete(table, whereClause, whereArgs);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return res;
    }

    @Override
    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    @Override
    public boolean isReadOnly() {
        return delegate.isReadOnly();
    }

    @Override
    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void acquireReference() {
        delegate.acquireReference();
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return delegate.isDbLockedByCurrentThread();
    }

    @Override
    public void releaseReference() {
        delegate.releaseReference();
    }

    /**
     * Records the name and encryption state before reporting, so the open call itself is reported
     * under its name. isEncrypted comes from the delegate's runtime class, not from dbKey.
     */
    @Override
    public boolean open(Context context, String dbName, String dbKey, DbArgument[] dbArguments, int dbVersion) {
        this.dbName = dbName;
        this.isEncrypted = delegate instanceof EncryptedSqlDatabase;
        ReportToken token = ReportManager.getInstance().onDbOperationStart(this.dbName);
        boolean res = delegate.open(context, dbName, dbKey, dbArguments, dbVersion);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return res;
    }

    @Override
    public boolean execSQL(String sql) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        boolean res = delegate.execSQL(sql);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return res;
    }

    /**
     * bindArgs may hold any object; the mapper keeps non-null values and maps null to "".
     */
    @Override
    public boolean execSQL(String sql, Object[] bindArgs) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        if(MsgDBHelper.abTestSelected) {
            ArgSanitizer.sanitize(bindArgs, DataBaseWrapper::nullSafeValue);
        }
        boolean res = delegate.execSQL(sql, bindArgs);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return res;
    }

    @Override
    public Cursor rawQuery(String sql) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        Cursor cursor = delegate.rawQuery(sql);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return cursor;
    }

    /**
     * The cursor is returned as is; the report ends when the delegate's rawQuery returns, not when
     * the cursor is read.
     */
    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        ReportToken token = ReportManager.getInstance().onDbOperationStart(dbName);
        if(MsgDBHelper.abTestSelected) {
            ArgSanitizer.sanitize(selectionArgs, DataBaseWrapper::nullSafeString);
        }
        Cursor cursor = delegate.rawQuery(sql, selectionArgs);
        ReportManager.getInstance().onDbOperationEnd(token, isEncrypted);
        return cursor;
    }

    @Override
    public void setListener(DbListener listener) {
        delegate.setListener(listener);
    }

    /**
     * A null context gives null. Otherwise appends dbName from open to the app data directory;
     * before open the name part is the text "null".
     */
    public String getDbPath(Context context) {
        if (context == null) {
            return null;
        } else {
            return context.getApplicationInfo().dataDir + "/" + this.dbName;
        }
    }

    public String getTag() {
        return tag;
    }

    /**
     * Public entry points to the private null-to-empty mappers for callers outside this class.
     */
    public static String wrapNullString(String str) {
        return toEmptyString(str);
    }

    public static Object wrapNullValue(Object value) {
        return nullSafeValue(value);
    }

    private static boolean isLegacyEncryptEnabled(Context context) {
        Boolean cached = legacyFlagCache;
        if (cached != null) {
            return cached;
        }
        // A null context on the first read throws inside this try, is caught below, and fixes the
        // flag at false for the process.
        try {
            // Flag 128 is PackageManager.GET_META_DATA, which loads the manifest meta-data;
            // getBoolean yields false when the key is absent.
            BaseBundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            // Returns without caching, so the next call reads the package info again.
            if (metaData == null) {
                return false;
            }
            legacyFlagCache = metaData.getBoolean("com.netease.nim.database.encrypt.legacy");
            return legacyFlagCache;
        } catch (Throwable th) {
            // Any failure is logged and cached as false, so it is not retried.
            Logger2.error("DataBaseWrapper", "isSf catch Throwable", th);
            boolean value = false;
            legacyFlagCache = Boolean.valueOf(false);
            return value;
        }
    }

    /**
     * Legacy flag on: encrypted files get no suffix and plain ones ".plain". Flag off: encrypted
     * get ".enc" and plain none; for example flag off, encrypt true, dbName "msg" gives "msg.enc".
     */
    private static String getFileSuffix(Context context, boolean encrypt) {
        if (isLegacyEncryptEnabled(context)) {
            return encrypt ? "" : ".plain";
        }
        return encrypt ? ".enc" : "";
    }

    /**
     * Hands StringUtils.concat the storage dir joined with userRoot, then "/", dbName and the
     * suffix; the context is only used for the legacy flag lookup.
     */
    public static String buildDbPath(Context context, String userRoot, String dbName, boolean encrypt) {
        return StringUtils.concat("", SdkConfig.getStorageDir() + "/" + userRoot, "/", dbName, getFileSuffix(context,encrypt));
    }

    /**
     * Returns "" for null and any other value unchanged; nullSafeValue and nullSafeString apply
     * the same rule.
     */
    private static String toEmptyString(String value) {
        if (value == null) {
            value = "";
        }
        return value;
    }

    private static Object nullSafeValue(Object value) {
        return value == null ? "" : value;
    }

    private static String nullSafeString(String value) {
        return value == null ? "" : value;
    }

    public static String nullSafeStringPublic(String value) {
        return nullSafeString(value);
    }
}
