/*
 * The friends the SDK keeps (in memory), by account: those synced for the V1 API and those for
 * the V2 API apart; and the friend add applications.
 */
package com.netease.nimlib.friend;

import com.netease.nimlib.v2.friend.model.FriendAddApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FriendDBHelper {

    private static final Map<String, FriendInfo> friends = new ConcurrentHashMap<>();
    private static final Map<String, FriendInfo> friendsV2 = new ConcurrentHashMap<>();
    private static final List<FriendAddApplication> applications = new CopyOnWriteArrayList<>();

    private FriendDBHelper() {
    }

    public static void saveFriends(List<FriendInfo> list) {
        save(friends, list);
    }

    public static void saveFriendsV2(List<FriendInfo> list) {
        save(friendsV2, list);
    }

    private static void save(Map<String, FriendInfo> table, List<FriendInfo> list) {
        for (FriendInfo info : list) {
            table.put(info.getAccount(), info);
        }
    }

    /**
     * Null when the account is not kept as a friend (deleted ones are kept, with valid flag 0).
     */
    public static FriendInfo queryFriend(String account, boolean v2) {
        return account == null ? null : (v2 ? friendsV2 : friends).get(account);
    }

    static void deleteFriend(String account) {
        friends.remove(account);
        friendsV2.remove(account);
    }

    static void saveAddApplications(List<FriendAddApplication> list) {
        applications.addAll(list);
    }

    public static List<FriendAddApplication> queryAddApplications() {
        return new ArrayList<>(applications);
    }
}
