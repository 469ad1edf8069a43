/*
 * Applies what the server says of users: profiles, relations, friends added or deleted on the
 * account's other clients.
 */
package com.netease.nimlib.user;

import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.task.EventDispatcher;

import java.util.Collections;
import java.util.List;

public final class UserManager {

    private static final String TAG = "UserManager";

    private UserManager() {
    }

    public static void saveUserInfo(UserInfo info) {
        UserInfoDBHelper.saveUserInfo(info);
    }

    public static void saveUserInfos(List<UserInfo> infos) {
        for (UserInfo info : infos) {
            UserInfoDBHelper.saveUserInfo(info);
        }
    }

    /**
     * With notify, the user info observers hear of the users saved.
     */
    public static void saveUserInfoList(List<UserInfo> infos, boolean notify) {
        saveUserInfos(infos);
        if (notify) {
            EventDispatcher.notifyUserInfoChanged(infos);
        }
    }

    public static void updateUserConfig(String config) {
        CorruptionStore.saveUserConfig(config);
        EventDispatcher.notifyUserConfigChanged(config);
    }

    public static void saveRelations(List<UserAccount> accounts) {
        UserDBHelper.saveRelations(accounts);
    }

    /**
     * Applies the relation fields (tag 1 the account) over the kept relation; with a time tag, the
     * relations are up to date as of it.
     */
    public static void updateUserFields(PushPacket fields, Long timeTag) {
        String account = fields.getString(1);
        UserAccount relation = UserDBHelper.queryRelation(account);
        if (relation == null) {
            relation = new UserAccount(account);
        }
        relation.apply(fields);
        UserDBHelper.saveRelations(Collections.singletonList(relation));
        if (timeTag != null) {
            CorruptionStore.saveBlackListTimeTag(timeTag);
        }
    }

    public static void onFriendAdded(String account, String extra) {
        Logger2.info(TAG, "friend added: " + account);
        UserDBHelper.saveFriend(account, extra);
    }

    public static void onFriendDeleted(String account, String options) {
        Logger2.info(TAG, "friend deleted: " + account + " " + options);
        UserDBHelper.deleteFriend(account);
    }
}
