/*
 * Opens an account's V2 main database with either an encrypted or a plain backend, using the
 * tables and version from TopicSchema. The file path is "v2/" plus the data directory, the account
 * and "/v2_main.db", with ".enc" added when encrypted. For example, account u1 encrypted gives
 * "v2/<dataDir>/u1/v2_main.db.enc". MainDatabaseCallback passes create and upgrade events to an
 * optional delegate, and sets a static flag when upgrading from a version below 2.
 */
package com.netease.nimlib.v2.database;

import android.content.Context;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.database.encrypt.EncryptedSqlDatabase;
import com.netease.nimlib.database.plain.PlainDatabase;
import com.netease.nimlib.database.wrapper.DataBaseWrapper;
import com.netease.nimlib.database.wrapper.DbListener;
import com.netease.nimlib.database.wrapper.SqlDatabase;
import com.netease.nimlib.log.core.impl.CoreLogger;

public class V2MainDatabase extends DataBaseWrapper {
    /**
     * The flag is static, so it is shared across all instances and accounts. Only the callback
     * sets it, and nothing here resets it to false.
     */
    private static boolean upgraded = false;

    public V2MainDatabase(Context context, String account, String databaseEncryptKey, boolean enableEncrypt) throws InstantiationException, IllegalAccessException {
        super(enableEncrypt ? new EncryptedSqlDatabase() : new PlainDatabase(), account);
        // The listener is set before open so that create and upgrade callbacks raised while
        // opening reach it. Its delegate is null here, so it only sets the upgraded flag.
        setListener(new MainDatabaseCallback(null));
        open(context, getDatabasePath(account, enableEncrypt), databaseEncryptKey, TopicSchema.getTables(), TopicSchema.getVersion());
    }

    public static void setUpgraded(boolean upgraded2) {
        upgraded = upgraded2;
    }

    public static boolean isUpgraded() {
        return upgraded;
    }

    public static String getDatabasePath(String account, boolean enableEncrypt) {
        return HandlerUtils.newBuilderWithStrings("v2/", SdkConfig.getDataDirName() + "/" + account, "/v2_main.db").append(enableEncrypt ? ".enc" : "").toString();
    }

    public static class MainDatabaseCallback implements DbListener {
        private DbListener delegate;

        public MainDatabaseCallback(DbListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onCreate(SqlDatabase sqLiteDatabase, int i) {
            DbListener dbListener = this.delegate;
            if (dbListener != null) {
                dbListener.onCreate(sqLiteDatabase, i);
            }
        }

        @Override
        public void onUpgrade(SqlDatabase sqlDatabase, int oldVersion, int newVersion) {
            // A null database skips both the flag and the delegate.
            if (sqlDatabase != null) {
                // An oldVersion of 1 sets the flag. That is the case in which the step-2 ALTER
                // adds last_read_time to conversation.
                if (oldVersion < 2) {
                    CoreLogger.debug("V2MainDatabaseCallback", "onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
                    V2MainDatabase.setUpgraded(true);
                }
                DbListener dbListener = this.delegate;
                if (dbListener != null) {
                    dbListener.onUpgrade(sqlDatabase, oldVersion, newVersion);
                }
            }
        }
    }
}
