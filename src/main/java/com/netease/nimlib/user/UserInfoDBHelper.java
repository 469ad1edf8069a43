/*
 * The users' profiles the SDK keeps, by account (in memory).
 */
package com.netease.nimlib.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserInfoDBHelper {

    private static final Map<String, UserInfo> users = new ConcurrentHashMap<>();

    private UserInfoDBHelper() {
    }

    static void saveUserInfo(UserInfo info) {
        users.put(info.getAccount(), info);
    }

    private static final Map<String, Long> timeTags = new ConcurrentHashMap<>();

    /**
     * The time tag the account's user data is up to date as of.
     */
    public static void updateTimeTag(String account, long timeTag) {
        if (account != null) {
            timeTags.put(account, timeTag);
        }
    }

    /**
     * Null when the user is not kept.
     */
    public static UserInfo queryUserInfo(String account) {
        return account == null ? null : users.get(account);
    }
}
