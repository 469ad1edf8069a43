package com.netease.nimlib.apm;

/**
 * Counts the login state changes the performance monitor sees.
 */
public class ApmManager {

    private static final ApmManager INSTANCE = new ApmManager();

    private volatile int loginStateChanges;

    public static ApmManager getInstance() {
        return INSTANCE;
    }

    public void onLoginStateChanged() {
        loginStateChanges++;
    }
}
