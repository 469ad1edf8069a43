/*
 * The sessions of the account logged in, as the SDK reads them; refreshed when the user's own
 * info changes.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.log.file.core.Logger2;

public final class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    private volatile long timeTag;

    /**
     * The sessions are up to date as of the time tag.
     */
    public void updateTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public void refresh() {
        Logger2.info("SessionManager", "refresh after the user info sync");
    }
}
