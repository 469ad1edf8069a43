package com.netease.nimlib.database.wrapper;

/**
 * Told when a database is created or upgraded while it opens.
 */
public interface DbListener {
    void onCreate(SqlDatabase database, int version);

    void onUpgrade(SqlDatabase database, int oldVersion, int newVersion);
}
