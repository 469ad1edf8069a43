/*
 * Applies the server's replies to this client's own friend add, delete and update requests. handle
 * picks the branch by command id. Each branch reads the typed result through getResult only on
 * success, except the non-V2-only add path, which reads it in all cases. It then updates friend
 * state through FriendManager. Outside V2-only mode, the add branch also keeps the stored
 * AddFriend system message for the peer in step. Each of the three branches ends with
 * notifyResult(event, null), so the waiting request is completed whether it succeeded or failed.
 */
package com.netease.nimlib.biz.friend.response;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.event.friend.FriendPacketEvent;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.result.friend.FriendAddResult;
import com.netease.nimlib.biz.result.friend.FriendDeleteResult;
import com.netease.nimlib.biz.result.friend.FriendUpdateResult;
import com.netease.nimlib.friend.FriendManager;
import com.netease.nimlib.friend.FriendNickUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.report.util.ServerClock;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.friend.enums.V2NIMFriendAddApplicationStatus;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.v2.V2Utils;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;
import com.netease.nimlib.v2.conversation.cache.V2ConversationDBHelper;
import com.netease.nimlib.v2.friend.model.FriendAddApplication;

/**
 * <b>功能描述：</b>朋友关系相关事件的响应(服务器返回的)
 */

public class FriendResponseHandler extends BaseHandler {
    @Override
    public void handle(BaseEvent event) {
        // Command ids 1, 2 and 3 select add, delete and update. Any other id is dropped without
        // calling notifyResult.
        switch (event.getCommandId()) {
            case 1:
                handleFriendAddResult((FriendPacketEvent) event);
                break;
            case 2:
                handleFriendDeleteResult((FriendPacketEvent) event);
                break;
            case 3:
                handleFriendUpdateResult((FriendPacketEvent) event);
                break;
            default:
                break;
        }
    }

    private void handleFriendAddResult(FriendPacketEvent event) {
        // In V2-only mode only a completed friendship is applied. Rejections raise no callback and
        // no system message status is written.
        if (SdkConfig.isV2Only()) {
            if (event.isSuccess()) {
                // Verify types 1 and 3 both mean the friendship now exists. Any other type,
                // including 4, is ignored in this branch.
                FriendAddResult result = (FriendAddResult) getResult(event);
                // 如果是添加好友成功
                if (result.getVerifyType() == 1 || result.getVerifyType() == 3) {
                    Logger2.d("FriendResponseHandler", "add friend success, account=" + result.getAccount());
                    FriendManager.onFriendAdded(result.getAccount(), null, result.isV2Request());
                }
            }
        } else {
            // The result is read before the success check because the V2-request block below also
            // handles failed replies and needs the account and request kind.
            FriendAddResult result = (FriendAddResult) getResult(event);
            // On success, verify type 4 raises a rejection callback. The application built for it
            // names the peer as applicant, the local account as both recipient and operator, and
            // takes its time from ServerClock using the header's server time.
            if (event.isSuccess()) {
                if (result.getVerifyType() == 1 || result.getVerifyType() == 3) {// 如果是添加好友成功
                    Logger2.d("FriendResponseHandler", "add friend success, account=" + result.getAccount());
                    FriendManager.onFriendAdded(result.getAccount(), null, result.isV2Request());
                } else if (result.getVerifyType() == 4) {// 如果是拒绝添加好友
                    // 发送添加好友被拒绝的通知
                    EventDispatcher.notifyFriendAddRejected(new FriendAddApplication(result.getAccount(),
                            AppConfig.getAccount(), AppConfig.getAccount(), result.getMessage(),
                            V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_REJECTED,
                            ServerClock.getTime(true, event.getHeader().getServerTime()), true, null, -1L)
                    );
                }
            }

            // Only requests marked V2 touch the peer's AddFriend system message. Verify types 1, 3
            // and 4 map to directAdd, passed and declined.
            if (result.isV2Request()) {
                if (event.isSuccess()) {
                    if (result.getVerifyType() == 1) {// 直接加好友
                        MsgDBHelper.setSystemMessageStatus(
                                SystemMessageType.AddFriend.getValue(),
                                result.getAccount(), SystemMessageStatus.directAdd, false);
                    } else if (result.getVerifyType() == 3) {// 添加好友验证通过
                        MsgDBHelper.setSystemMessageStatus(
                                SystemMessageType.AddFriend.getValue(),
                                result.getAccount(), SystemMessageStatus.passed, false);
                    } else if (result.getVerifyType() == 4) {// 拒绝添加好友验证
                        MsgDBHelper.setSystemMessageStatus(
                                SystemMessageType.AddFriend.getValue(),
                                result.getAccount(), SystemMessageStatus.declined, false);
                    }
                } else {
                    // Failure codes are sorted here. An already-existing friend is only logged,
                    // and rate limiting or codes in 190000–199999 or 500–599 leave the status as
                    // it is. Any other code marks the message expired. For example, 503 keeps the
                    // current status, while 404 marks it expired.
                    if (event.getResultCode() == V2NIMErrorCode.V2NIM_ERROR_CODE_FRIEND_ALREADY_EXIST.getCode()) {
                        Logger2.d("FriendResponseHandler", "on add friend: " + result.getAccount() + ", already exist");
                    } else if (event.getResultCode() == V2NIMErrorCode.V2NIM_ERROR_CODE_FRIEND_OPERATION_RATE_LIMIT.getCode()
                            || (event.getResultCode() >= 190000 && event.getResultCode() <= 199999)
                            || (event.getResultCode() >= 500 && event.getResultCode() <= 599)) {
                        // 不更新系统消息状态
                    } else {
                        MsgDBHelper.setSystemMessageStatus(
                                SystemMessageType.AddFriend.getValue(),
                                result.getAccount(), SystemMessageStatus.expired, false);
                    }
                }
            }
        }
        // Reached in both modes and on failure, so the caller always gets a completion, carrying
        // no payload.
        notifyResult(event, null);
    }

    private void handleFriendDeleteResult(FriendPacketEvent event) {
        if (event.isSuccess()) {
            // The nick is read before onFriendDeleted removes the friend. The same value is then
            // handed to the in-memory conversation cache and, after deletion, to the conversation
            // database.
            FriendDeleteResult result = (FriendDeleteResult) getResult(event);
            String account = result.getAccount();
            String nick = FriendNickUtils.getFriendNick(account);
            ConversationCache.getInstance().updateFriendNick(account, nick, null, true);
            FriendManager.onFriendDeleted(account, result.getDeleteAlias(), true);
            Logger2.d("FriendResponseHandler", "on delete friend: " + account);
            V2ConversationDBHelper.getInstance().completeDataByFriendNick(account, nick, null, true);
        }
        notifyResult(event, null);
    }

    private void handleFriendUpdateResult(FriendPacketEvent event) {
        if (event.isSuccess()) {
            FriendUpdateResult result = (FriendUpdateResult) getResult(event);
            Logger2.d("FriendResponseHandler", "update friend success");
            // The V2 flag comes from the packet header here, not from the result as in the add
            // path.
            FriendManager.onFriendUpdated(result.getUpdateData(), V2Utils.isV2(event.getHeader()));
        }
        notifyResult(event, null);
    }
}
