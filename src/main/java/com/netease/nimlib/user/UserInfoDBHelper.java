/*
 * The users' profiles the SDK keeps, by account (in memory).
 */
package com.netease.nimlib.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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

    /**
     * The users kept of the accounts, in the accounts' order; an account not kept is left out.
     */
    public static ArrayList<UserInfo> queryUserInfo(List<String> accounts) {
        ArrayList<UserInfo> list = new ArrayList<>();
        for (String account : accounts) {
            UserInfo info = queryUserInfo(account);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * The users kept whose name, account or mobile (those asked for) holds the keyword, ignoring
     * case.
     */
    public static List<UserInfo> searchUinfo(String keyword, boolean name, boolean account, boolean mobile) {
        String key = keyword.toLowerCase(Locale.ROOT);
        List<UserInfo> list = new ArrayList<>();
        for (UserInfo info : users.values()) {
            if ((name && contains(info.getName(), key)) || (account && contains(info.getAccount(), key))
                    || (mobile && contains(info.getMobile(), key))) {
                list.add(info);
            }
        }
        return list;
    }

    private static boolean contains(String value, String key) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(key);
    }
}
