/*
 * Holds a DatabaseManager and an action code, so the chosen database step can run wherever a
 * Runnable is executed.
 */
package com.netease.nimlib.database;

/**
 * Runs one of two DatabaseManager actions, selected by {@code action}.
 */
public final class DatabaseActionRunnable implements Runnable {

    static final int SWITCH_DATABASE = 0;

    public final int action;

    public final DatabaseManager database;

    public DatabaseActionRunnable(DatabaseManager database, int action) {
        this.action = action;
        this.database = database;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case SWITCH_DATABASE:
                DatabaseManager.switchDatabase(database);
                break;
            // Any code other than SWITCH_DATABASE, including unknown values, opens the database.
            default:
                DatabaseManager.openDatabase(database);
                break;
        }
    }
}
