/*
 * Keeps one account's two database wrappers and a static pointer to the manager whose databases
 * are current. switchDatabase closes the previous manager's databases when a different manager
 * takes over, then openDatabase opens whichever of this manager's two is missing or closed. Each
 * open picks the encrypted or plain engine by whether the SDK options hold a non-empty key. It
 * deletes a file flagged corrupt before opening, and it rebuilds and retries once when an open
 * fails and leaves that flag set.
 */
package com.netease.nimlib.database;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.database.encrypt.EncryptedSqlDatabase;
import com.netease.nimlib.database.plain.PlainDatabase;
import com.netease.nimlib.database.wrapper.DataBaseWrapper;
import com.netease.nimlib.database.wrapper.DbArgument;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.SDKOptions;

import java.io.File;

/**
 * One account's main (nim_cache.db) and message (msg.db) databases, under the SDK's storage dir.
 * They are encrypted when the options hold a database key. A database flagged corrupt is deleted
 * and created again when it is opened. Its actions run through DatabaseActionRunnable.
 */
public final class DatabaseManager {

    private static final String TAG = "DatabaseManager";
    public static final String MAIN_DB = "nim_cache.db";
    public static final String MSG_DB = "msg.db";
    private static final int VERSION = 1;

    /**
     * getCurrentAccount reads this into a local once, so its null check and its use see the same
     * manager.
     */
    private static DatabaseManager current;

    private final Context context;
    private final String account;
    /**
     * Null until openDatabase first runs; close does not clear it, so openDatabase also checks
     * isOpen before reusing it.
     */
    private DataBaseWrapper mainDatabase;
    private DataBaseWrapper msgDatabase;

    public DatabaseManager(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    /**
     * The account whose databases are the current ones; before any is opened, the SDK's account.
     */
    public static String getCurrentAccount() {
        DatabaseManager manager = current;
        return manager != null ? manager.account : com.netease.nimlib.AppConfig.getAccount();
    }

    public DataBaseWrapper getMainDatabase() {
        return mainDatabase;
    }

    public DataBaseWrapper getMsgDatabase() {
        return msgDatabase;
    }

    /**
     * Makes this account's databases the current ones: the previous account's are closed.
     */
    static void switchDatabase(DatabaseManager manager) {
        DatabaseManager previous = current;
        // The identity check stops a repeated switch to the same manager from closing the
        // databases it is about to reuse.
        if (previous != null && previous != manager) {
            previous.close();
        }
        current = manager;
        openDatabase(manager);
    }

    static void openDatabase(DatabaseManager manager) {
        // Each database is checked on its own, so a call made after only one was closed reopens
        // that one and leaves the other as it is.
        if (manager.mainDatabase == null || !manager.mainDatabase.isOpen()) {
            manager.mainDatabase = manager.open(MAIN_DB);
        }
        if (manager.msgDatabase == null || !manager.msgDatabase.isOpen()) {
            manager.msgDatabase = manager.open(MSG_DB);
        }
    }

    private DataBaseWrapper open(String name) {
        SDKOptions options = SdkConfig.getOptions();
        // No options, or a null or empty key, means a plain database; the same flag also goes to
        // buildDbPath for the file's path.
        String key = options == null ? null : options.databaseEncryptKey;
        boolean encrypt = !TextUtils.isEmpty(key);
        String path = DataBaseWrapper.buildDbPath(context, account, name, encrypt);
        // A flag left by an earlier failed open (PlainDatabase sets it through
        // markCorruptIfNeeded) makes the file be deleted before any attempt.
        if (DatabaseCorruptionHelper.hasCorruptFlag(path, account)) {
            rebuild(path);
        }
        DataBaseWrapper database = newDatabase(encrypt);
        // The retry runs only when this open failed and the flag is now set; the file is rebuilt
        // and a fresh wrapper opened once more, and that second result is returned as it is.
        if (!database.open(context, path, key, new DbArgument[0], VERSION) && DatabaseCorruptionHelper.hasCorruptFlag(path, account)) {
            rebuild(path);
            database = newDatabase(encrypt);
            database.open(context, path, key, new DbArgument[0], VERSION);
        }
        return database;
    }

    private DataBaseWrapper newDatabase(boolean encrypt) {
        return new DataBaseWrapper(encrypt ? new EncryptedSqlDatabase() : new PlainDatabase(), account);
    }

    private void rebuild(String path) {
        Logger2.info(TAG, "delete corrupt database: " + path);
        // The journal, WAL and shared-memory side files go too, so nothing from the old file is
        // applied to the new empty one; clearing the flag afterwards stops the next open from
        // rebuilding again.
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            new File(path + suffix).delete();
        }
        DatabaseCorruptionHelper.clearCorrupt(path, account);
    }

    /**
     * Only switchDatabase calls this, on the manager being replaced.
     */
    private void close() {
        if (mainDatabase != null) {
            mainDatabase.close();
        }
        if (msgDatabase != null) {
            msgDatabase.close();
        }
    }
}
