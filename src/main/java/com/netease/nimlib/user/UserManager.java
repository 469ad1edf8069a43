/*
 * Applies what the server says of users: profiles, relations, friends added or deleted on the
 * account's other clients.
 */
package com.netease.nimlib.user;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.request.user.UserListRequest;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.task.RequestContext;

import java.util.ArrayList;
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

    /**
     * Fetches the accounts' profiles from the server; the answer saves them and hands the caller's
     * context the fetched users with the local ones, in the order of asked (as V2 users when
     * fromLocal). With nothing to fetch, the local users are the answer at once.
     */
    public static void fetchUsers(List<String> accounts, RequestContext context, boolean fromLocal, List<UserInfo> localUsers, List<String> asked) {
        if (accounts.isEmpty()) {
            List<Object> users = new ArrayList<>();
            for (String account : asked) {
                for (UserInfo info : localUsers == null ? Collections.<UserInfo>emptyList() : localUsers) {
                    if (account.equals(info.getAccount())) {
                        users.add(fromLocal ? info.toV2User() : info);
                        break;
                    }
                }
            }
            context.setSuccessResult(users).finish();
            return;
        }
        UserListRequest request = new UserListRequest(accounts, localUsers, asked);
        request.setFromLocal(fromLocal);
        request.setRequestContext(context);
        BizManager.getInstance().send(request);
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
     * relations are up to date as of it. The observers hear of an account whose black-list flag
     * changed.
     */
    public static void updateUserFields(PushPacket fields, Long timeTag) {
        String account = fields.getString(1);
        UserAccount relation = UserDBHelper.queryRelation(account);
        if (relation == null) {
            relation = new UserAccount(account);
        }
        boolean blocked = relation.isInBlackList();
        relation.apply(fields);
        UserDBHelper.saveRelations(Collections.singletonList(relation));
        if (blocked != relation.isInBlackList()) {
            List<String> changed = Collections.singletonList(account);
            List<String> none = Collections.emptyList();
            EventDispatcher.notifyBlackListChanged(blocked ? new BlackListChangedNotify(none, changed) : new BlackListChangedNotify(changed, none));
        }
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
