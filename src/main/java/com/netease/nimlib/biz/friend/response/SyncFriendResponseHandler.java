/*
 * Applies friend data the server pushes or syncs. This covers full friend list and user info sync,
 * friend add, delete and update done on other devices, and add-application lists, removals and
 * type changes. handle maps each command id to one handler. The list handlers build model objects
 * from each PushPacket and persist them through FriendManager, FriendDBHelper or UserManager. They
 * record the event timestamp in CorruptionStore as the next sync point and then tell the
 * conversation cache and EventDispatcher listeners. Outside V2-only mode, the AddFriend system
 * messages in MsgDBHelper are updated alongside.
 */
package com.netease.nimlib.biz.friend.response;

import android.os.SystemClock;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.event.friend.AddApplicationListEvent;
import com.netease.nimlib.biz.event.friend.FriendAddTypeEvent;
import com.netease.nimlib.biz.event.friend.FriendDeleteSyncEvent;
import com.netease.nimlib.biz.event.friend.FriendListEvent;
import com.netease.nimlib.biz.event.friend.FriendRemovedEvent;
import com.netease.nimlib.biz.event.friend.FriendSyncAddEvent;
import com.netease.nimlib.biz.event.friend.FriendUpdateSyncEvent;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.friend.FriendDBHelper;
import com.netease.nimlib.friend.FriendInfo;
import com.netease.nimlib.friend.FriendManager;
import com.netease.nimlib.friend.FriendNickUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.report.util.ServerClock;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.v2.friend.enums.V2NIMFriendAddApplicationStatus;
import com.netease.nimlib.sdk.v2.friend.enums.V2NIMFriendAddApplicationType;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.user.UserInfo;
import com.netease.nimlib.user.UserManager;
import com.netease.nimlib.v2.V2Utils;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;
import com.netease.nimlib.v2.conversation.cache.ConversationCacheBatchManager;
import com.netease.nimlib.v2.conversation.cache.V2ConversationDBHelper;
import com.netease.nimlib.v2.friend.model.FriendAddApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * <b>功能描述：</b>同步好友相关信息
 */

public class SyncFriendResponseHandler extends BaseHandler {
    @Override
    public void handle(BaseEvent event) {
        // Unknown command ids are dropped. None of these handlers calls notifyResult, since they
        // answer pushes rather than pending requests.
        switch (event.getCommandId()) {
            case 5:
                handleFriendListSync((FriendListEvent) event);
                break;
            case 6:
                handleUserInfoSync((FriendListEvent) event);
                break;
            case 101:
                handleFriendAddSync((FriendSyncAddEvent) event);
                break;
            case 102:
                handleFriendDeleteSync((FriendDeleteSyncEvent) event);
                break;
            case 103:
                handleFriendUpdateSync((FriendUpdateSyncEvent) event);
                break;
            case 107:
                handleAddApplicationListSync((AddApplicationListEvent) event);
                break;
            case 108:
                handleFriendRemovedSync((FriendRemovedEvent) event);
                break;
            case 109:
                handleFriendAddTypeSync((FriendAddTypeEvent) event);
                break;
            default:
                break;
        }
    }

    private void handleFriendAddTypeSync(FriendAddTypeEvent event) {
        // Type changes, removals and application lists all advance the same add-application sync
        // timestamp.
        CorruptionStore.saveFriendAddApplicationSyncTime(event.getTimestamp());
        // The raw integer from the event is mapped to the enum before FriendManager stores it for
        // the account.
        V2NIMFriendAddApplicationType addApplicationType = V2NIMFriendAddApplicationType.typeOfValue(event.getTypeValue());
        FriendManager.updateAddApplicationType(event.getAccount(), addApplicationType);
    }

    private void handleFriendRemovedSync(FriendRemovedEvent event) {
        CorruptionStore.saveFriendAddApplicationSyncTime(event.getTimestamp());
        FriendManager.onFriendRemoved(event.getAccount());
    }

    /**
     * Every packet becomes one FriendAddApplication. The whole batch is saved first, and only then
     * is the sync timestamp recorded, so listeners fire after persistence.
     */
    private void handleAddApplicationListSync(AddApplicationListEvent event) {
        List<PushPacket> packets = event.getPackets();
        List<FriendAddApplication> applications = new ArrayList<>(packets.size());
        for (PushPacket packet : packets) {
            FriendAddApplication friendAddApplication = FriendAddApplication.fromPacket(packet);
            applications.add(friendAddApplication);
        }
        FriendManager.saveAddApplications(applications);
        CorruptionStore.saveFriendAddApplicationSyncTime(event.getTimestamp());

        // 分发通知到暴露层
        for (FriendAddApplication friendAddApplication : applications) {
            // Every application is persisted, but callbacks fire only for those another account
            // acted on.
            if (Objects.equals(friendAddApplication.getOperatorAccountId(), AppConfig.getAccount())) {
                // 如果操作者是自己，则不触发暴露层回调
                continue;
            }
            V2NIMFriendAddApplicationStatus status = friendAddApplication.getStatus();
            // INIT raises the new-application callback and REJECTED raises the rejection callback.
            // Other statuses are stored without any callback.
            if (status == V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_INIT) {
                EventDispatcher.notifyFriendAddApplication(friendAddApplication);
            } else if (status == V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_REJECTED) {
                EventDispatcher.notifyFriendAddRejected(friendAddApplication);
            }
        }
    }

    private void handleUserInfoSync(FriendListEvent event) {
        List<PushPacket> packets = event.getPackets();
        List<UserInfo> userInfoList = new ArrayList<>(packets.size());
        List<String> accounts = new ArrayList<>(packets.size());
        for (PushPacket packet : packets) {
            UserInfo userInfo = UserInfo.fromPacket(packet);
            userInfoList.add(userInfo);
            accounts.add(userInfo.getAccount());
        }
        // An empty batch skips saving and the conversation refresh. The user-info sync time is
        // still advanced below, so the empty sync is recorded.
        if (userInfoList.size() > 0) {
            UserManager.saveUserInfos(userInfoList);
            // 用户资料更新，通知会话列表刷新
            ConversationCacheBatchManager.getInstance().refreshAccounts(accounts);
        }
        CorruptionStore.saveUserInfoSyncTime(event.getTimestamp());
    }

    private void handleFriendListSync(FriendListEvent event) {
        List<PushPacket> packets = event.getPackets();
        List<FriendInfo> friendInfoList = new ArrayList<>(packets.size());
        // friendList and deleteAccounts feed the change notification. friendUserIdList holds every
        // account for the conversation refresh, and updateFriendAccounts holds the non-deleted
        // ones.
        List<Friend> friendList = new ArrayList<>();
        List<String> deleteAccounts = new ArrayList<>();
        List<String> friendUserIdList = new ArrayList<>(packets.size());
        List<String> updateFriendAccounts = new ArrayList<>(packets.size());
        for (PushPacket packet : packets) {
            FriendInfo friendInfo = FriendInfo.fromPacket(packet);
            friendInfoList.add(friendInfo);
            friendUserIdList.add(friendInfo.getAccount());
            // A validFlag of 0 marks a removed friend; any other value is a current friend. For
            // example, packets for a (flag 1) and b (flag 0) yield friendList [a] and
            // deleteAccounts [b], while both a and b are saved and refreshed.
            if (friendInfo.getValidFlag().intValue() == 0) {
                deleteAccounts.add(friendInfo.getAccount());
            } else {
                updateFriendAccounts.add(friendInfo.getAccount());
                friendList.add(friendInfo);
            }
        }
        if (SdkConfig.isV2Only()) {
            // V2-only mode hands the current friends to FriendManager. Otherwise their AddFriend
            // messages are marked passed in one transaction, timed with elapsedRealtime only for
            // the log.
            FriendManager.updateFriendAccounts(updateFriendAccounts);
        } else {
            // 修改系统消息状态为通过
            long nowTime = SystemClock.elapsedRealtime();
            Logger2.d("SyncFriendResponseHandler", "before setSystemMessageStatusBatchWithTransaction，updateFriendAccounts.size = " + updateFriendAccounts.size());
            MsgDBHelper.setSystemMessageStatusBatchWithTransaction(updateFriendAccounts, SystemMessageType.AddFriend.getValue(), SystemMessageStatus.passed, false);
            Logger2.d("SyncFriendResponseHandler", "after setSystemMessageStatusBatchWithTransaction,cost = " + (SystemClock.elapsedRealtime() - nowTime));
        }
        if (friendInfoList.size() > 0) {
            // The header's V2 flag chooses the V2 table or the legacy table for the same
            // FriendInfo list, deleted entries included.
            if (V2Utils.isV2(event.getHeader())) {
                // V2 时保存到新数据库
                FriendDBHelper.saveFriendsV2(friendInfoList);
            } else {
                FriendDBHelper.saveFriends(friendInfoList);
            }
            // 好友资料更新，通知会话列表刷新
            ConversationCacheBatchManager.getInstance().refreshAccounts(friendUserIdList);
        }
        // The timestamp is saved and the change notification is sent even when the batch was
        // empty.
        CorruptionStore.saveFriendListSyncTime(event.getTimestamp());
        FriendChangedNotify notify = new FriendChangedNotify(friendList, deleteAccounts);
        EventDispatcher.notifyFriendChanged(notify);
    }

    private void handleFriendAddSync(FriendSyncAddEvent event) {
        // Operations 1 and 3 add the friend and 4 is a rejection. In V2-only mode a rejection is
        // ignored; otherwise it marks the message declined and raises the rejection callback,
        // built like the reply handler's.
        int operatorCode = event.getOperation();
        String ext = null;
        if (SdkConfig.isV2Only()) {
            if (operatorCode == 1 || operatorCode == 3) {// 添加好友
                PushPacket packet = event.getPacket();
                // Field 1 of the packet is taken as ext only when field 0 is 1; otherwise ext
                // stays null.
                if (packet.getInteger(0) == 1) {
                    ext = packet.getString(1);
                }
                Logger2.d("SyncFriendResponseHandler", "onSyncAdd, account=" + event.getAccount() + ", ext=" + ext);
                FriendManager.onFriendAdded(event.getAccount(), ext, V2Utils.isV2(event.getHeader()));
            }
        } else {
            if (operatorCode == 1 || operatorCode == 3) {// 添加好友
                // Operation 1 marks the request message directAdd and operation 3 marks it passed.
                // Both update it before onFriendAdded runs.
                if (operatorCode == 1) {
                    // 将发送好友添加请求的消息改为已添加
                    MsgDBHelper.setSystemMessageStatus(
                            SystemMessageType.AddFriend.getValue(),
                            event.getAccount(), SystemMessageStatus.directAdd, false
                    );
                } else {
                    // 将发送好友添加请求的消息改为已通过
                    MsgDBHelper.setSystemMessageStatus(
                            SystemMessageType.AddFriend.getValue(),
                            event.getAccount(), SystemMessageStatus.passed, false
                    );
                }

                PushPacket packet = event.getPacket();
                if (packet.getInteger(0) == 1) {
                    ext = packet.getString(1);
                }
                Logger2.d("SyncFriendResponseHandler", "onSyncAdd, account=" + event.getAccount() + ", ext=" + ext);
                FriendManager.onFriendAdded(event.getAccount(), ext, V2Utils.isV2(event.getHeader()));
            } else if (operatorCode == 4) {
                // 将发送好友添加请求的消息改为被拒绝
                MsgDBHelper.setSystemMessageStatus(
                        SystemMessageType.AddFriend.getValue(),
                        event.getAccount(), SystemMessageStatus.declined, false
                );

                // 下面的代码用来触发好友请求被拒绝的回调
                EventDispatcher.notifyFriendAddRejected(new FriendAddApplication(event.getAccount(),
                        AppConfig.getAccount(), AppConfig.getAccount(), event.getMessage(),
                        V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_REJECTED,
                        ServerClock.getTime(true, event.getHeader().getServerTime()), true, null, -1L)
                );
            }
        }
    }

    /**
     * There is no success check here. The nick is captured before FriendManager.deleteFriend
     * removes the friend, then passed to both conversation stores.
     */
    private void handleFriendDeleteSync(FriendDeleteSyncEvent event) {
        String account = event.getAccount();
        String nick = FriendNickUtils.getFriendNick(account);
        ConversationCache.getInstance().updateFriendNick(account, nick, null, true);
        FriendManager.deleteFriend(account);
        V2ConversationDBHelper.getInstance().completeDataByFriendNick(account, nick, null, true);
    }

    private void handleFriendUpdateSync(FriendUpdateSyncEvent event) {
        // Failed update events are ignored. The V2 flag is taken from the packet header.
        if (event.isSuccess()) {
            Logger2.d("SyncFriendResponseHandler", "onSyncUpdate");
            FriendManager.onFriendUpdated(event.getUpdateData(), V2Utils.isV2(event.getHeader()));
        }
    }
}
