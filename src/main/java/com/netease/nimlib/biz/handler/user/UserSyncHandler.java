/*
 * Routes user-related sync and push events by command id to handlers that update local stores,
 * save time tags in CorruptionStore and notify listeners. Events that fail checkResponse are
 * dropped before routing, and unmatched ids cause no action. None of these paths posts a result.
 * Where a time tag is saved, it is saved after the data it covers.
 */
package com.netease.nimlib.biz.handler.user;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.biz.SessionRecord;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.sync.SessionSyncResponse;
import com.netease.nimlib.biz.response.sync.UserInfoUpdatePush;
import com.netease.nimlib.biz.response.user.FriendAddResponse;
import com.netease.nimlib.biz.response.user.FriendDeleteResponse;
import com.netease.nimlib.biz.response.user.UserInfoUpdateResponse;
import com.netease.nimlib.biz.response.user.UserListResponse;
import com.netease.nimlib.biz.response.user.UserMuteResponse;
import com.netease.nimlib.biz.response.user.UserSyncResponse;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;
import com.netease.nimlib.session.RecentSessionManager;
import com.netease.nimlib.session.SessionManager;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.user.UserAccount;
import com.netease.nimlib.user.UserDBHelper;
import com.netease.nimlib.user.UserInfo;
import com.netease.nimlib.user.UserManager;
import com.netease.nimlib.user.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户同步
 */

public class UserSyncHandler extends BaseHandler {

    @Override
    public void handle(BaseEvent response) {
        if (!checkResponse(response, "SyncUserResponseHandler")) {
            return;
        }
        // The command id is held in a variable named resCode. Each listed id maps to one response
        // type, and each cast assumes the event's class matches its id.
        byte resCode = response.getCommandId();
        if (resCode == 7) {
            handleSessionSync((SessionSyncResponse) response);
        } else if (resCode == 8) {
            handleBlackListSync((UserListResponse) response);
        } else if (resCode == 13) {
            handleUserInfoPush((UserInfoUpdatePush) response);
        } else if (resCode == 103) {
            handleFriendAdd((FriendAddResponse) response);
        } else if (resCode == 105) {
            handleFriendDelete((FriendDeleteResponse) response);
        } else if (resCode == 115) {
            handleUserInfoUpdate((UserInfoUpdateResponse) response);
        } else if (resCode == 109) {
            handleUserSync((UserSyncResponse) response);
        } else if (resCode == 110) {
            handleMuteUpdate((UserMuteResponse) response);
        }
    }

    // 同步黑名单回调
    private void handleBlackListSync(UserListResponse response) {
        List<PushPacket> recordList = response.getPackets();
        ArrayList<UserAccount> accountList = new ArrayList<>(recordList.size());
        for (PushPacket p : recordList) {
            UserAccount userAccount = UserAccount.fromPacket(p);
            accountList.add(userAccount);
        }
        // An empty sync still saves the time tag but skips the diff, the relation save and the
        // notification.
        if (accountList.isEmpty()) {
            CorruptionStore.saveBlackListTimeTag(response.getTimeTag());
            return;
        }

        // 通知差异变化
        ArrayList<String> blackListAddAccounts = new ArrayList<>();
        ArrayList<String> blackListRemoveAccounts = new ArrayList<>();

        // The old black list must be read before saveRelations runs, because the diff compares
        // against the previous state. Reading it after the save would make every record look
        // unchanged.
        List<String> oldBlackList = UserDBHelper.getBlackList();
        NimLog.logUser("onSyncMuteAndBlackList blackList = " + oldBlackList);
        for (UserAccount r : accountList) {
            // An account is reported only when its new flag disagrees with its old membership. For
            // example, an old list [a] with records a:false and b:true gives removed [a] and added
            // [b]; a record a:true would report nothing.
            if (r.isInBlackList() != oldBlackList.contains(r.getAccount())) {
                // 列表有变化
                if (r.isInBlackList()) {
                    blackListAddAccounts.add(r.getAccount());
                } else {
                    blackListRemoveAccounts.add(r.getAccount());
                }
            }
        }

        UserManager.saveRelations(accountList);

        // 通知
        if (!blackListAddAccounts.isEmpty() || !blackListRemoveAccounts.isEmpty()) {
            // Listeners are notified only when at least one account changed, and the time tag is
            // saved after the relations are stored.
            BlackListChangedNotify notify = new BlackListChangedNotify(blackListAddAccounts, blackListRemoveAccounts);
            EventDispatcher.notifyBlackListChanged(notify);
        }

        CorruptionStore.saveBlackListTimeTag(response.getTimeTag());
    }

    // 同步用户设置回调
    private void handleUserSync(UserSyncResponse response) {
        PushPacket recordPacket = response.getPacket();
        // Both branches save the time tag. Only a present packet updates the stored user info,
        // AppConfig and both session managers, in that order.
        if (recordPacket != null) {
            UserInfo record = UserInfo.fromPacket(recordPacket);
            UserManager.saveUserInfo(record);
            AppConfig.onUserInfoSynced();
            RecentSessionManager.getInstance().refresh();
            SessionManager.getInstance().refresh();
            CorruptionStore.saveUserInfoTimeTag(response.getTimeTag());
        } else {
            CorruptionStore.saveUserInfoTimeTag(response.getTimeTag());
        }
    }

    // 用户信息推送回调
    private void handleUserInfoPush(UserInfoUpdatePush response) {
        // The config is saved to CorruptionStore before listeners are notified. The time tag is
        // saved even when the push carries no data.
        if (response.getData() != null) {
            UserProfile userProfile = UserProfile.parse(response.getData());
            CorruptionStore.saveUserConfig(userProfile.getConfig());
            EventDispatcher.notifyUserConfigChanged(userProfile.getConfig());
        }
        CorruptionStore.saveUserConfigTimeTag(response.getTimeTag());
    }

    // 漫游通知本地添加好友回调
    private void handleFriendAdd(FriendAddResponse response) {
        // Friend add and delete events pass straight to UserManager and save no time tag here.
        UserManager.onFriendAdded(response.getAccount(), response.getExtra());
    }

    // 漫游通知删除本地好友回调
    private void handleFriendDelete(FriendDeleteResponse response) {
        UserManager.onFriendDeleted(response.getAccount(), response.getOptions());
    }

    // 漫游通知 mute 状态
    private void handleMuteUpdate(UserMuteResponse response) {
        // A mute event without fields is ignored. Otherwise the fields are applied with a null
        // time tag, whereas handleUserTimeTag in FriendUserHandler passes the response's tag.
        if (response.getFields() == null) {
            return;
        }
        UserManager.updateUserFields(response.getFields(), null);
    }

    // 漫游通知用户信息变更回调
    private void handleUserInfoUpdate(UserInfoUpdateResponse response) {
        // Follows the same steps as handleUserInfoPush: save the config, notify listeners, then
        // save the time tag even when there is no data.
        if (response.getData() != null) {
            UserProfile userProfile = UserProfile.parse(response.getData());
            CorruptionStore.saveUserConfig(userProfile.getConfig());
            EventDispatcher.notifyUserConfigChanged(userProfile.getConfig());
        }
        CorruptionStore.saveUserConfigTimeTag(response.getTimeTag());
    }

    // 同步 session
    private void handleSessionSync(SessionSyncResponse response) {
        // The time tag is saved on the early return below too, so it is recorded even when the
        // session is not replaced.
        SessionRecord session = response.getSession();
        // A sync time of 0 is the test for no earlier sync. Once a sync time exists, every
        // received session is marked synced and saved, whether it is valid or not.
        final boolean hasSyncSession = (CorruptionStore.getSessionSyncTime() != 0);
        // 如果没有同步过sessionId 并且当前sessionId没有过期，则不用更新sessionId
        if (!hasSyncSession && session.isValid()) {
            CorruptionStore.saveSessionTimeTag(response.getTimeTag());
            return;
        }
        session.setSynced(true);
        // 保存新的sessionId
        CorruptionStore.saveSession(session);
        CorruptionStore.saveSessionTimeTag(response.getTimeTag());
    }
}
