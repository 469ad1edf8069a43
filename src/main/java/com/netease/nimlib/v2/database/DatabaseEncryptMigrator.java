/*
 * Decides whether an account's V2 main database must move to its encrypted file, and runs that
 * move. Encryption is considered only when both the key and the account are non-empty. In that
 * case DbEncryptUtils.needsMigration decides, given the encrypted and plain paths from
 * V2MainDatabase.getDatabasePath. migrateDatabase also requires an initialized SDK with V2
 * enabled, reads the key from the SDK options, and times the migration.
 */
package com.netease.nimlib.v2.database;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.Clock;
import com.netease.nimlib.database.encrypt.DbEncryptUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.v2.network.LoginInfo2;

import java.io.IOException;

public class DatabaseEncryptMigrator {
    public static boolean shouldEncrypt(Context context, String account, String encrypt_key) {
        return needsEncryption(context, account, encrypt_key);
    }

    private static boolean needsEncryption(Context context, String account, String encrypt_key) {
        if (TextUtils.isEmpty(encrypt_key) || TextUtils.isEmpty(account)) {
            // The log records only whether a key is present, never the key itself.
            Logger2.info("--------- need not encrypt - V2Main --------- Key:" + (!TextUtils.isEmpty(encrypt_key)));
            return false;
        }
        Logger2.info("--------- need encrypt - V2Main --------- Key:" + (!TextUtils.isEmpty(encrypt_key)));
        return DbEncryptUtils.needsMigration(context, V2MainDatabase.getDatabasePath(account, true), V2MainDatabase.getDatabasePath(account, false));
    }

    public static void migrateDatabase(LoginInfo2 loginInfo) {
        // The SDK checks short-circuit first, so loginInfo is dereferenced only once the SDK is
        // initialized with V2 enabled.
        if (!SdkConfig.isInitialized() || !SdkConfig.isV2Enabled() || !needsEncryption(SdkConfig.getContext(), loginInfo.getAccount(), SdkConfig.getOptions().databaseEncryptKey)) {
            return;
        }
        Logger2.info("--------- migrating... V2Main ---------");
        long init_start_time = Clock.now();
        boolean success = false;
        // The paths are passed plain first, then encrypted, the reverse of the order used in
        // needsEncryption.
        try {
            String new_database_path = V2MainDatabase.getDatabasePath(loginInfo.getAccount(), false);
            String new_database_path_enc = V2MainDatabase.getDatabasePath(loginInfo.getAccount(), true);
            DbEncryptUtils.migrate(SdkConfig.getContext(), loginInfo.getAccount(), SdkConfig.getOptions().databaseEncryptKey, new_database_path, new_database_path_enc);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        long time = Clock.now() - init_start_time;
        Logger2.info("--------- migrate duration " + time + "ms success " + success + " Msg ---------");
    }
}
