/*
 * Applies what the server says of this account's friends: added, deleted, updated, removed by
 * the other side, and the friend add applications.
 */
package com.netease.nimlib.friend;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.v2.friend.enums.V2NIMFriendAddApplicationType;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.v2.friend.model.FriendAddApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FriendManager {

    private static final String TAG = "FriendManager";

    /**
     * Accounts counted as current friends, kept apart from the records in FriendDBHelper: a
     * deleted friend kept with its alias is removed here though its record stays.
     */
    private static final Set<String> friendAccounts = ConcurrentHashMap.newKeySet();
    /**
     * Latest application type seen per account; a null account or type is ignored.
     */
    private static final Map<String, V2NIMFriendAddApplicationType> addApplicationTypes = new ConcurrentHashMap<>();

    private FriendManager() {
    }

    public static void onFriendAdded(String account, String extension, boolean v2) {
        // The new record replaces whatever the chosen map (V1 or V2) kept for the account,
        // including a deleted one, so an old alias is not carried over: it holds only account,
        // valid flag and extension.
        FriendInfo friend = FriendInfo.added(account, extension);
        save(friend, v2);
        friendAccounts.add(account);
        EventDispatcher.notifyFriendChanged(new FriendChangedNotify(
                Collections.<Friend>singletonList(friend), new ArrayList<String>()));
    }

    public static void onFriendDeleted(String account, boolean deleteAlias, boolean notify) {
        Logger2.info(TAG, "friend deleted: " + account + ", alias deleted " + deleteAlias);
        // Both maps are handled in either branch, so a friend synced for V1 and V2 is deleted in
        // both.
        if (deleteAlias) {
            deleteFriend(account);
        } else {
            // kept with its alias, marked deleted (valid flag 0)
            for (boolean v2 : new boolean[]{false, true}) {
                FriendInfo kept = FriendDBHelper.queryFriend(account, v2);
                if (kept != null) {
                    save(kept.merge(new PushPacket().put(2, 0)), v2);
                }
            }
            friendAccounts.remove(account);
        }
        // With notify false the change is applied silently; when true, listeners get the account
        // as deleted whichever branch ran.
        if (notify) {
            EventDispatcher.notifyFriendChanged(new FriendChangedNotify(
                    new ArrayList<Friend>(), Collections.singletonList(account)));
        }
    }

    /**
     * The update's fields (tag 1 the account) over the friend kept.
     */
    public static void onFriendUpdated(PushPacket update, boolean v2) {
        String account = update.getString(1);
        // With no kept record the update packet becomes the friend as it is, so fields it lacks
        // stay absent and the valid flag reads 1.
        FriendInfo kept = FriendDBHelper.queryFriend(account, v2);
        FriendInfo friend = kept == null ? FriendInfo.fromPacket(update) : kept.merge(update);
        save(friend, v2);
        EventDispatcher.notifyFriendChanged(new FriendChangedNotify(
                Collections.<Friend>singletonList(friend), new ArrayList<String>()));
    }

    /**
     * Writes only the map for the given API version.
     */
    private static void save(FriendInfo friend, boolean v2) {
        if (v2) {
            FriendDBHelper.saveFriendsV2(Collections.singletonList(friend));
        } else {
            FriendDBHelper.saveFriends(Collections.singletonList(friend));
        }
    }

    /**
     * The other side removed this account from its friends.
     */
    public static void onFriendRemoved(String account) {
        Logger2.info(TAG, "removed by friend: " + account);
        // Unlike a delete that keeps the alias, both maps drop the record entirely.
        deleteFriend(account);
        EventDispatcher.notifyFriendChanged(new FriendChangedNotify(
                new ArrayList<Friend>(), Collections.singletonList(account)));
    }

    /**
     * Removes both map records and the friend-set entry without notifying anyone.
     */
    public static void deleteFriend(String account) {
        FriendDBHelper.deleteFriend(account);
        friendAccounts.remove(account);
    }

    /**
     * Only adds: accounts missing from the list stay in the set.
     */
    public static void updateFriendAccounts(List<String> accounts) {
        friendAccounts.addAll(accounts);
    }

    public static void updateAddApplicationType(String account, V2NIMFriendAddApplicationType type) {
        if (account != null && type != null) {
            addApplicationTypes.put(account, type);
        }
    }

    /**
     * Appended as given, so an application received twice is kept twice.
     */
    public static void saveAddApplications(List<FriendAddApplication> applications) {
        FriendDBHelper.saveAddApplications(applications);
    }
}
