/*
 * The recent conversations of the account logged in, as the SDK reads them; refreshed when the user's own
 * info changes.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.log.file.core.Logger2;

public final class RecentSessionManager {

    private static final RecentSessionManager instance = new RecentSessionManager();

    private RecentSessionManager() {
    }

    public static RecentSessionManager getInstance() {
        return instance;
    }

    public void refresh() {
        Logger2.info("RecentSessionManager", "refresh after the user info sync");
    }
}
