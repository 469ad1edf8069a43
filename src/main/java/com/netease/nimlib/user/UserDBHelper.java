/*
 * This account's relations (black list and mute flags) and friends the SDK keeps (in memory).
 */
package com.netease.nimlib.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserDBHelper {

    private static final Map<String, UserAccount> relations = new ConcurrentHashMap<>();
    private static final Map<String, String> friends = new ConcurrentHashMap<>();

    private UserDBHelper() {
    }

    static void saveRelations(List<UserAccount> accounts) {
        for (UserAccount account : accounts) {
            relations.put(account.getAccount(), account);
        }
    }

    static UserAccount queryRelation(String account) {
        return relations.get(account);
    }

    public static List<String> getBlackList() {
        List<String> list = new ArrayList<>();
        for (UserAccount account : relations.values()) {
            if (account.isInBlackList()) {
                list.add(account.getAccount());
            }
        }
        return list;
    }

    static void saveFriend(String account, String extra) {
        friends.put(account, extra == null ? "" : extra);
    }

    static void deleteFriend(String account) {
        friends.remove(account);
    }
}
