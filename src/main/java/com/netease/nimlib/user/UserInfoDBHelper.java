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

    /**
     * Null when the user is not kept.
     */
    public static UserInfo queryUserInfo(String account) {
        return account == null ? null : users.get(account);
    }
}
