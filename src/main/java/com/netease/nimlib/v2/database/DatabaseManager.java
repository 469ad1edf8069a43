package com.netease.nimlib.v2.database;

import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.v2.network.LoginInfo2;

/**
 * The V2 main database of the account logged in, opened when first asked for and again when the
 * account changes. It is encrypted when the options hold a database key; a plain one left from
 * before is moved to the encrypted file first.
 */
public class DatabaseManager {
    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private V2MainDatabase mainDatabase;
    private String account;

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    /** Null when no account is logged in or the database can't be opened. */
    public synchronized V2MainDatabase getMainDatabase() {
        String current = SdkConfig.getUserId();
        if (TextUtils.isEmpty(current)) {
            return null;
        }
        if (mainDatabase != null && current.equals(account) && mainDatabase.isOpen()) {
            return mainDatabase;
        }
        if (mainDatabase != null) {
            mainDatabase.close();
            mainDatabase = null;
        }
        String key = SdkConfig.getOptions() == null ? null : SdkConfig.getOptions().databaseEncryptKey;
        try {
            DatabaseEncryptMigrator.migrateDatabase(new LoginInfo2(current, null, null));
            mainDatabase = new V2MainDatabase(SdkConfig.getContext(), current, key, !TextUtils.isEmpty(key));
            account = current;
        } catch (InstantiationException | IllegalAccessException e) {
            Logger2.e("V2DatabaseManager", "open main database error", e);
        }
        return mainDatabase;
    }
}
