/*
 * Handles the server's reply to a send-message request and applies it everywhere the message is
 * tracked. It first finds the request that started the send, using getRequest or, failing that,
 * pendingHandlers keyed by packet serial id. It then writes the message's status, status code,
 * time and server id to the DB and the object, and clears the sending caches. Next it refreshes
 * team receipts, the recent session, the conversation and the last-message caches, and notifies
 * listeners. Last it completes the caller's transaction; whether the response succeeded is decided
 * once and steers every later branch.
 */
package com.netease.nimlib.biz.message.handler;

import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.biz.BizThread;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.message.TalkResponse;
import com.netease.nimlib.ipc.Transaction;
import com.netease.nimlib.log.core.base.CoreLog;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.sdk.SecondTimeoutConfig;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMLastMessageState;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageIgnoreChecker;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.session.SessionMessageUtils;
import com.netease.nimlib.session.StreamCache;
import com.netease.nimlib.session.dispatch.SessionDispatcher;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.team.TeamReceiptManager;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;
import com.netease.nimlib.v2.conversation.cache.ConversationCacheBatchManager;
import com.netease.nimlib.v2.conversation.model.V2ConversationImpl;
import com.netease.nimlib.v2.message.AntispamManager;
import com.netease.nimlib.v2.message.common.CommonMessage;
import com.netease.nimlib.v2.message.common.MessageConverter;
import com.netease.nimlib.v2.message.model.V2MessageImpl;
import com.netease.nimlib.v2.message.model.result.AntispamInfo;
import com.netease.nimlib.v2.message.model.result.SendMessageResult;
import com.netease.nimlib.v2.notify.ConversationNotifier;
import com.netease.nimlib.v2.data.SendingStateStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TalkResponseHandler extends ResponseHandler {

    // 记录在途的 [发送消息] 请求
    private Map<Short, Request> pendingHandlers = new ConcurrentHashMap<>();

    // 将V1/V2通用消息类型转换为V1消息类型
    private IMMessageImpl toV1Message(CommonMessage message) {
        // Returns a V1 message as is and converts a V2 one. Any other type, including null input
        // (instanceof is false for null), is logged and yields null, and callers then skip their
        // V1 work.
        if (message instanceof IMMessageImpl) {
            return (IMMessageImpl) message;
        } else if (message instanceof V2MessageImpl) {
            return MessageConverter.toV1Message((V2MessageImpl) message);
        }
        CoreLog.e("TalkResponseHandler", "getV1Message instanceof mismatch: " + message);
        return null;
    }

    // 将V1/V2通用消息类型转换为V2消息类型
    private V2MessageImpl toV2Message(CommonMessage message) {
        // Mirror of toV1Message for the V2 model; null or an unknown type returns null, so the V2
        // notification and result below are skipped.
        if (message instanceof V2MessageImpl) {
            return (V2MessageImpl) message;
        } else if (message instanceof IMMessageImpl) {
            return MessageConverter.toV2Message((IMMessageImpl) message);
        }
        CoreLog.e("TalkResponseHandler", "getV2Message instanceof mismatch: " + message);
        return null;
    }

    @Override
    public void handleResponse(Response event) {
        TalkResponse talkResponse = (TalkResponse) event;
        Property packet = talkResponse.getProperty();

        // These stay at zero or null on a failed response, so later code skips setTime, writes a
        // server id of 0 and uses the response code as the status code.
        long timetag = 0, timetagOfBody = 0;
        int aiErrorCode = 0;
        String bodyOfResponse = null;

        if (event.isSuccess()) {
            // Values are read from the packet property only on success, and server time is synced
            // from timetag before anything below uses it.
            timetag = packet.getLong(7);
            bodyOfResponse = packet.getString(45);
            timetagOfBody = packet.getLong(12);
            CorruptionStore.saveLastTimestamp(timetag);
            // A non-zero aiErrorCode takes precedence over every other source when the stored
            // status code is chosen further down.
            aiErrorCode = packet.getInteger(61);
        }

        MsgStatusEnum msgStatusEnum = event.isSuccess() ? MsgStatusEnum.success : MsgStatusEnum.fail;
        int status = msgStatusEnum.getValue();

        SecondTimeoutConfig secondTimeoutConfig = SdkConfig.getOptions().secondTimeoutForSendMessage;

        // A missing config or a value of zero disables the pending-request cache below.
        long timeout = secondTimeoutConfig == null ? 0 : secondTimeoutConfig.sendMessageSecondTimeout;

        Request sendRequest = getRequest(event);

        PacketHeader header = event.getHeader();
        final short seq = header.getSerialId();
        // 添加到超时请求hash表中
        if (sendRequest != null && timeout > 0L) {
            pendingHandlers.put(seq, sendRequest);
            BizThread
                    .getInstance()
                    .getHandler()
                    .postDelayed(
                            () -> removeHandler(seq),
                            timeout);
        }

        Transaction requestContext = null;
        CommonMessage message;
        Boolean sentToApns = null;
        // The first transaction argument is taken as the message being sent, and the request's
        // isFromV2 flag later decides whether a V2 send notification and a SendMessageResult are
        // produced.
        if (sendRequest != null && sendRequest.getTransaction() instanceof Transaction) {
            Transaction request = (Transaction) sendRequest.getTransaction();
            requestContext = request;
            message = (CommonMessage) request.getArgs()[0];
            sentToApns = sendRequest.isFromV2();
        } else {
            // Fallback for a reply whose request getRequest no longer returns: the copy kept under
            // the same serial id is used if its timeout has not yet removed it.
            Request cachedRequest = pendingHandlers.get(seq);
            if (cachedRequest != null && cachedRequest.getTransaction() instanceof Transaction) {
                Transaction request = (Transaction) cachedRequest.getTransaction();
                requestContext = request;
                message = (CommonMessage) request.getArgs()[0];
                sentToApns = cachedRequest.isFromV2();
            } else {
                // With no request found, no message, cache or DB state is touched and no
                // transaction is replied to.
                message = null;
            }
        }

        boolean hasSendPush = sentToApns != null && sentToApns;

        if (message != null) {
            String sessionId = message.getSessionId();
            String uuid = message.getMessageClientId();
            SessionTypeEnum sessionType = message.getConversationTypeV1();

            V2NIMMessageSendingState state;
            if (msgStatusEnum != MsgStatusEnum.fail) {
                MsgDBHelper.setMessageStatus(message.getMessageId(), status, timetag, timetagOfBody);
                // A successful reply with a non-empty antispam body keeps the DB status as success
                // but marks the sending state failed. For example, body "x" gives success in the
                // DB and FAILED to V2 listeners.
                if (TextUtils.isEmpty(bodyOfResponse)) {
                    SendingStateStore.clearSendingState(message.getMessageClientId());
                    state = V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_SUCCEEDED;
                } else {
                    state = V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_FAILED;
                    SendingStateStore.setSendingState(message.getMessageClientId(), state);
                }

                SessionMessageUtils.updateSessionMessage(message, packet);
            } else {
                // 发送消息失败
                state = V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_FAILED;
                SendingStateStore.setSendingState(message.getMessageClientId(), state);

                SessionMessageUtils.updateSessionMessage(message);
            }
            // The object is updated after the DB write. Time is replaced only by a positive server
            // timetag, so a failure keeps the local send time.
            message.setStatus(msgStatusEnum);
            if (timetag > 0) {
                message.setTime(timetag);
            }

            // update serverId
            message.setServerId(timetagOfBody);
            // 易盾返回
            message.setYidunAntiSpamRes(bodyOfResponse);

            if (event.isSuccess()) {
                // Worked cases: aiErrorCode 5 gives 5; aiErrorCode 0 with a non-empty body gives
                // the server antispam code; aiErrorCode 0 with an empty body gives the response
                // code, normally 200.
                int sendMessageStatusCode = aiErrorCode != 0 ? aiErrorCode : (StringUtils.isNotEmpty(bodyOfResponse) ? V2NIMErrorCode.V2NIM_ERROR_CODE_SERVER_ANTISPAM.getCode() : event.getResCode());
                MsgDBHelper.setMessageStatusCode(message.getMessageClientId(), sendMessageStatusCode);
                message.setErrorCodeOfMessageStatus(sendMessageStatusCode);
            } else {
                MsgDBHelper.setMessageStatusCode(message.getMessageClientId(), event.getResCode());
                message.setErrorCodeOfMessageStatus(event.getResCode());
            }
            ReportManager.getInstance().reportMessage(message);
            // Removed only after the report call so that it still sees the message; the message
            // stays out of the sending cache whatever the outcome.
            StreamCache.getInstance().removeCache(message.getMessageClientId());

            if (event.isSuccess()) {
                SessionDispatcher.getInstance().dispatch(message);
                // When the property is present and non-negative, a one-item team receipt is built
                // with 0 and that value as its counts, cached and broadcast. A negative or absent
                // value changes nothing.
                if (packet != null && packet.has(112)) {
                    int receipt = packet.getInteger(112);
                    if (receipt >= 0) {
                        TeamMessageReceipt teamMessageReceipt = new TeamMessageReceipt(new TeamMsgAckInfo(message.getSessionId(), message.getMessageClientId(), message.getServerIdString(), 0, receipt));
                        ArrayList<TeamMessageReceipt> teamMessageReceipts = new ArrayList<>(1);
                        teamMessageReceipts.add(teamMessageReceipt);
                        TeamReceiptManager.getInstance().saveReceipts(teamMessageReceipts);
                        EventDispatcher.dispatchTeamReceipts(teamMessageReceipts);
                    }
                }
            }
            ReportManager.getInstance().reportResult(message, event.getResCode());

            // The recent session is pushed only when this message is still the latest
            // session-updating message in the DB, matched by uuid. A reply for an older message
            // leaves the session entry alone.
            IMMessageImpl querySessionItem = MsgDBHelper.queryLatestSessionUpdateMessage(sessionId, sessionType.getValue());

            if (querySessionItem != null && !TextUtils.isEmpty(uuid) && uuid.equals(querySessionItem.getUuid())) {
                MsgStatusEnum statusEnum = MsgStatusEnum.statusOfValue(status);
                SessionInfo updateInfo = MessageIgnoreChecker.buildSessionInfo(message, statusEnum, timetag);
                EventDispatcher.dispatchSessionInfo(updateInfo);
                // The V2 conversation cache is updated only in V2 mode and only with a non-null
                // session update; a null result from the cache sends no change notification.
                if (updateInfo != null && SdkConfig.isV2Enabled()) {
                    V2ConversationImpl conversation = ConversationCache.getInstance().update(updateInfo, querySessionItem);
                    if (conversation != null) {
                        ConversationNotifier.notifyChanged(Collections.singletonList(conversation));
                    }
                }
            }
            // 通知会话cache更新“最后一条消息”
            IMMessageImpl impl = toV1Message(message);
            if (impl != null) {
                // Any result code other than 200 marks the cached last message failed. On 200 the
                // cache is written only when a config exists with enableHistory false.
                if (event.getResCode() != 200) {
                    ConversationCacheBatchManager.getInstance().updateLastMessage(impl, MsgStatusEnum.fail, V2NIMLastMessageState.V2NIM_LAST_MESSAGE_STATE_CLIENT_FILL, true);
                } else {
                    if (impl.getConfig() == null || impl.getConfig().enableHistory) {
                    } else {
                        ConversationCacheBatchManager.getInstance().updateLastMessage(impl, MsgStatusEnum.success, V2NIMLastMessageState.V2NIM_LAST_MESSAGE_STATE_CLIENT_FILL, true);
                    }
                }
                // The AI error code is set before notifyMessageStatus so that V1 listeners see it
                // on the same object.
                impl.setAIErrorCode(aiErrorCode);

                EventDispatcher.dispatchMessage(impl);

            }
            // V2 send notifications go out only for requests flagged isFromV2, and they carry the
            // sending state chosen above.
            if (hasSendPush) {
                V2MessageImpl v2Message = toV2Message(message);
                if (v2Message != null) {
                    v2Message.setAIErrorCode(aiErrorCode);
                    EventDispatcher.dispatchMessageState(v2Message, state, null);
                }
            }

            MessageIgnoreChecker.checkIgnored(message, event.getResCode());
        }

        // A non-null requestContext means a request was matched. V2 callers get a
        // SendMessageResult with the antispam body and the cached AntispamInfo for the client id,
        // while V1 callers are replied to without a result set here.
        if (requestContext != null) {
            V2MessageImpl v2Message = hasSendPush ? toV2Message(message) : null;
            if (hasSendPush && v2Message != null) {
                AntispamInfo antispamInfo = AntispamManager.getInstance().getAntispamInfo(v2Message.getMessageClientId());
                requestContext.setResult(new SendMessageResult(v2Message, bodyOfResponse, antispamInfo));
            }
            HandlerUtils.sendResult(talkResponse, requestContext);
        }
    }

    /**
     * Run by the delayed task; removing an absent key does nothing, so an entry already gone is
     * harmless.
     */
    private void removeHandler(short seq) {
        pendingHandlers.remove(seq);
    }
}
