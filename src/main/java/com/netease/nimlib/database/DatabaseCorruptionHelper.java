/*
 * Decides whether a database error means corruption, and sets, clears or queries a corruption flag
 * in CorruptionStore. A database name is sorted into MAIN or MSG by its file name, with or without
 * .enc and a directory prefix. Any other name is UNKNOWN, and the mark, clear and query operations
 * ignore it.
 */
package com.netease.nimlib.database;

import util.BuilderUtil;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.log.file.core.Logger2;

import java.util.Locale;

/**
 * 数据库损坏标记统一入口。
 */
public final class DatabaseCorruptionHelper {

    private static final String LOG_TAG = "DatabaseCorruptionHelper";

    public static boolean isMainDatabase(String databaseName) {
        return getDatabaseKind(databaseName) == DatabaseKind.MAIN;
    }

    public static boolean isMsgDatabase(String databaseName) {
        return getDatabaseKind(databaseName) == DatabaseKind.MSG;
    }

    /**
     * Any exception thrown while checking or marking is logged and swallowed, so callers already
     * in an error path get no second exception. A null throwable does nothing.
     */
    public static void markCorruptIfNeeded(String databaseName, Throwable throwable) {
        try {
            if (isCorruptionException(throwable)) {
                markCorrupt(databaseName);
                return;
            }
            if (throwable != null) {
                Logger2.debug(LOG_TAG, "database exception is not corruption: " + databaseName + ", " + throwable);
            }
        } catch (Throwable t) {
            Logger2.error(LOG_TAG, "markCorruptIfNeeded exception", t);
        }
    }

    public static void markCorrupt(String databaseName) {
        DatabaseKind kind = getDatabaseKind(databaseName);
        if (kind == DatabaseKind.MAIN) {
            CorruptionStore.setMainCorrupt(true);
            Logger2.info(LOG_TAG, "mark main database corrupt: " + databaseName);
        } else if (kind == DatabaseKind.MSG) {
            CorruptionStore.setMsgCorrupt(true);
            Logger2.info(LOG_TAG, "mark msg database corrupt: " + databaseName);
        } else {
            // An unknown name is only logged, and no flag is set.
            BuilderUtil.logMessage("skip mark corrupt for unknown database: ", databaseName, LOG_TAG);
        }
    }

    /**
     * An UNKNOWN name leaves both flags unchanged.
     */
    public static void clearCorrupt(String databaseName, String uid) {
        DatabaseKind kind = getDatabaseKind(databaseName);
        if (kind == DatabaseKind.MAIN) {
            CorruptionStore.clearMainCorrupt(uid);
            Logger2.debug(LOG_TAG, "clear main database corrupt: " + databaseName + ", uid=" + uid);
        } else if (kind == DatabaseKind.MSG) {
            CorruptionStore.clearMsgCorrupt(uid);
            Logger2.debug(LOG_TAG, "clear msg database corrupt: " + databaseName + ", uid=" + uid);
        }
    }

    /**
     * An UNKNOWN name always reports false.
     */
    public static boolean hasCorruptFlag(String databaseName, String uid) {
        DatabaseKind kind = getDatabaseKind(databaseName);
        if (kind == DatabaseKind.MAIN) {
            return CorruptionStore.hasMainCorrupt(uid);
        }
        if (kind == DatabaseKind.MSG) {
            return CorruptionStore.hasMsgCorrupt(uid);
        }
        return false;
    }

    public static boolean isCorruptionException(Throwable throwable) {
        int depth = 0;
        // The depth cap checks the throwable and at most three causes, which also ends the loop on
        // a cause chain that points back to itself. For example, a RuntimeException that wraps an
        // exception whose cause is SQLiteDatabaseCorruptException matches at depth 2.
        while (throwable != null && depth < 4) {
            if (throwable instanceof SQLiteDatabaseCorruptException || isCorruptionMessage(throwable.getMessage())) {
                return true;
            }
            throwable = throwable.getCause();
            depth++;
        }
        return false;
    }

    private static boolean isCorruptionMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        // Lowercasing with Locale.US keeps the match stable in locales such as Turkish, where
        // default lowercasing changes the letter I. "Database Disk Image Is Malformed (code 11)"
        // matches the first phrase.
        String normalized = msg.toLowerCase(Locale.US);
        return normalized.contains("database disk image is malformed")
                || normalized.contains("malformed database schema")
                || normalized.contains("file is not a database")
                || normalized.contains("file is encrypted or is not a database");
    }

    /**
     * Each check matches either the whole name or the part after a '/'. So a name can never match
     * both nim_cache.db and msg.db.
     */
    private static DatabaseKind getDatabaseKind(String databaseName) {
        if (isDatabaseFile(databaseName, "nim_cache.db")) {
            return DatabaseKind.MAIN;
        }
        if (isDatabaseFile(databaseName, "msg.db")) {
            return DatabaseKind.MSG;
        }
        return DatabaseKind.UNKNOWN;
    }

    private static boolean isDatabaseFile(String databaseName, String shortName) {
        if (TextUtils.isEmpty(databaseName)) {
            return false;
        }
        // "/data/x/nim_cache.db.enc" matches the fourth test and "nim_cache.db" the first.
        // "old_nim_cache.db" matches none, because the suffix tests need a '/' in front.
        return databaseName.equals(shortName)
                || databaseName.equals(shortName + ".enc")
                || databaseName.endsWith("/" + shortName)
                || databaseName.endsWith("/" + shortName + ".enc");
    }

    public enum DatabaseKind {
        MAIN,
        MSG,
        UNKNOWN
    }
}
