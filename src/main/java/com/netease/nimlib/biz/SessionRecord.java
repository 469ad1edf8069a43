/*
 * The session id the server gave this account, with the time it expires; synced once it has been
 * taken from a sync or a flag answer.
 */
package com.netease.nimlib.biz;

import android.text.TextUtils;

public class SessionRecord {

    private final String sessionId;
    private final long expireTime;
    private boolean synced;

    public SessionRecord(String sessionId, long expireTime) {
        this.sessionId = sessionId;
        this.expireTime = expireTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Held and not expired.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(sessionId) && expireTime > System.currentTimeMillis();
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
