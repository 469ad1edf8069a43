/*
 * QChat's database of the logged-in account (qchat_<account>.db in the app's databases): open for
 * one account at a time.
 */
package com.netease.nimlib.qchat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.nimlib.log.file.core.Logger2;

public final class QChatDatabaseManager {

    private static final QChatDatabaseManager instance = new QChatDatabaseManager();

    /**
     * Non-null only while a database is open. isOpen and getDatabase depend on this, and account
     * is set and cleared with it.
     */
    private SQLiteOpenHelper helper;
    private String account;

    public static QChatDatabaseManager getInstance() {
        return instance;
    }

    public synchronized boolean isOpen() {
        return helper != null;
    }

    public synchronized String getAccount() {
        return account;
    }

    /**
     * Closes any open database first, so a failed open leaves none open and returns false.
     */
    public synchronized boolean open(Context context, String account) {
        close();
        try {
            SQLiteOpenHelper h = new SQLiteOpenHelper(context, "qchat_" + account + ".db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS qchat_message_cache (uuid TEXT PRIMARY KEY, server_id INTEGER,"
                            + " channel_id INTEGER, time INTEGER, property BLOB, reply BLOB, thread BLOB, comment BLOB)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            // Opens the database now, which runs onCreate on a new file, so a failure shows up
            // here instead of at a later getDatabase.
            h.getWritableDatabase();
            helper = h;
            this.account = account;
            return true;
        } catch (RuntimeException e) {
            Logger2.error("QChatDatabaseManager", "open qchat database of " + account + " failed", e);
            return false;
        }
    }

    /**
     * Null when nothing is open; callers such as the cache helper check for this.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return helper == null ? null : helper.getWritableDatabase();
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
            // Clearing account here makes getAccount give null once the database is closed.
            account = null;
        }
    }
}
