/*
 * QChat's data after a login: the time of the last login, from which later syncs start.
 */
package com.netease.nimlib.qchat;

import com.netease.nimlib.log.file.core.Logger2;

public final class QChatSyncManager {

    private static final QChatSyncManager instance = new QChatSyncManager();

    private volatile long loginTime;

    public static QChatSyncManager getInstance() {
        return instance;
    }

    public void onLoginSuccess() {
        loginTime = System.currentTimeMillis();
        Logger2.info("QChatSyncManager", "qchat logged in at " + loginTime);
    }
}
