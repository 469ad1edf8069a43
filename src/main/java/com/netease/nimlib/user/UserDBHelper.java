/*
 * This account's relations (black list and mute flags) and friends the SDK keeps (in memory).
 */
package com.netease.nimlib.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserDBHelper {

    /**
     * Static, so every caller shares one map of relations by account; ConcurrentHashMap takes no
     * null key, so a relation whose account is null cannot be saved.
     */
    private static final Map<String, UserAccount> relations = new ConcurrentHashMap<>();
    /**
     * Friends by account to their extra text; saveFriend turns a null extra into an empty string
     * because this map takes no null values.
     */
    private static final Map<String, String> friends = new ConcurrentHashMap<>();

    private UserDBHelper() {
    }

    /**
     * Each relation replaces any one kept under the same account, so the last of two duplicates in
     * the list wins.
     */
    static void saveRelations(List<UserAccount> accounts) {
        for (UserAccount account : accounts) {
            relations.put(account.getAccount(), account);
        }
    }

    static UserAccount queryRelation(String account) {
        return relations.get(account);
    }

    /**
     * Built fresh on each call, so callers may change it freely; its order follows the map's
     * iteration, not the order relations were saved.
     */
    public static ArrayList<String> getBlackList() {
        ArrayList<String> list = new ArrayList<>();
        for (UserAccount account : relations.values()) {
            if (account.isInBlackList()) {
                list.add(account.getAccount());
            }
        }
        return list;
    }

    /**
     * For each account, whether it is in the black list.
     */
    public static Map<String, Boolean> queryBlackMapByAccounts(List<String> accounts) {
        // An account with no relation kept counts as not blocked (false), and an account listed
        // twice gives one entry.
        Map<String, Boolean> map = new HashMap<>();
        for (String account : accounts) {
            UserAccount relation = relations.get(account);
            map.put(account, relation != null && relation.isInBlackList());
        }
        return map;
    }

    static void saveFriend(String account, String extra) {
        friends.put(account, extra == null ? "" : extra);
    }

    static void deleteFriend(String account) {
        friends.remove(account);
    }
}
