/*
 * Handles topic-related server responses and push notifications. processResponse routes each event
 * by its concrete type to a handler; the handler parses topic packets, writes topics to the local
 * topic database, fires topic listeners and completes the pending call through deliverResult. The
 * create-topic-and-send path also finalizes the outgoing message. It recovers the originating
 * request, which requestMap holds for the send timeout, updates message status, conversation
 * caches and receipts, and then completes the PayloadRequestContext with a MessageConvertInfo. A
 * single-thread scheduler evicts cached requests once the timeout elapses.
 */
package com.netease.nimlib.biz.response.ext;

import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.apm.event.ThreadNameFactory;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.event.topic.impl.AddTopicNotify;
import com.netease.nimlib.biz.event.topic.impl.CreateTopicAndSendMessageResponse;
import com.netease.nimlib.biz.event.topic.impl.QueryTopicListResponse;
import com.netease.nimlib.biz.event.topic.impl.QueryTopicResponse;
import com.netease.nimlib.biz.event.topic.impl.RemoveTopicNotify;
import com.netease.nimlib.biz.event.topic.impl.RemoveTopicResponse;
import com.netease.nimlib.biz.event.topic.impl.UpdateTopicNotify;
import com.netease.nimlib.biz.event.topic.impl.UpdateTopicResponse;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.request.topic.impl.RemoveTopicRequest;
import com.netease.nimlib.biz.response.BaseHandler;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.sdk.SecondTimeoutConfig;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMLastMessageState;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageIgnoreChecker;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.session.SessionMessageUtils;
import com.netease.nimlib.session.StreamCache;
import com.netease.nimlib.session.dispatch.SessionDispatcher;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.task.PayloadRequestContext;
import com.netease.nimlib.team.TeamReceiptManager;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;
import com.netease.nimlib.v2.conversation.cache.ConversationCacheBatchManager;
import com.netease.nimlib.v2.conversation.model.ConversationUpdate;
import com.netease.nimlib.v2.data.MessageDatabaseUpdater;
import com.netease.nimlib.v2.data.SendingStateStore;
import com.netease.nimlib.v2.message.AntispamManager;
import com.netease.nimlib.v2.message.common.MessageBase;
import com.netease.nimlib.v2.message.common.MessageConverterV2;
import com.netease.nimlib.v2.message.model.MessageConvertResult;
import com.netease.nimlib.v2.message.model.result.AntispamInfo;
import com.netease.nimlib.v2.message.model.result.MessageConvertInfo;
import com.netease.nimlib.v2.notify.ConversationNotifier;
import com.netease.nimlib.v2.notify.TopicNotifier;
import com.netease.nimlib.v2.topic.TopicDatabaseHelper;
import com.netease.nimlib.v2.topic.TopicPacketHelper;
import com.netease.nimlib.v2.topic.model.TopicListResult;
import com.netease.nimlib.v2.topic.model.TopicRemoveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 话题消息响应解析Handler
 */
public class QuicConnector extends BaseHandler {
    /**
     * Requests keyed by response serial id. resolveRequest stores entries here only when a send
     * timeout is configured, and a scheduled task removes each entry after that timeout, so
     * lookups succeed only within that window.
     */
    private final Map<Short, BaseRequest> requestMap = new ConcurrentHashMap<>();
    /**
     * Runs the delayed requestMap evictions one after another on a single thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadNameFactory(1));

    /**
     * Returns the configured send-message timeout, or 0 when no SecondTimeoutConfig is set. A
     * value of 0 or less turns off request caching in resolveRequest, and any positive value is
     * handed to the scheduler as milliseconds.
     */
    private long getSendMessageTimeout() {
        SecondTimeoutConfig secondTimeoutSend = SdkConfig.getConfig().secondTimeoutForSendMessage;
        if (secondTimeoutSend == null) {
            return 0;
        }
        return secondTimeoutSend.sendMessageSecondTimeout;
    }

    /**
     * Creates a thread named TopicResponseSingleThread without starting it, so the caller must
     * call start.
     */
    public static Thread createThread(Runnable runnable) {
        return newThread(runnable);
    }

    private static Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setName("TopicResponseSingleThread");
        return t;
    }

    /**
     * Looks up the request for a response and falls back to requestMap. When findRequest succeeds
     * and a timeout is set, the request is stored under its serial id and its removal is
     * scheduled. When findRequest returns null, the cached copy is used. Example: with timeout
     * 5000, a first response with serial 17 finds its request and caches it. A second serial-17
     * response 3 s later gets it from the map, and one after 6 s gets null. With timeout 0 the map
     * is never touched.
     */
    private BaseRequest resolveRequest(BaseEvent response) {
        BaseRequest baseRequest = findRequest(response);
        final short serialId = response.getContext().getSerialId();
        final long timeout = getSendMessageTimeout();
        if (baseRequest != null && timeout > 0) {
            requestMap.put(serialId, baseRequest);
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    requestMap.remove(serialId);
                }
            }, timeout, TimeUnit.MILLISECONDS);
        } else if (baseRequest == null && timeout > 0) {
            baseRequest = requestMap.get(serialId);
        }

        return baseRequest;
    }

    /**
     * Returns the message as an IMMessageImpl, converting a MessageConvertResult. Any other
     * MessageBase type is logged and yields null, and the caller then skips the V1 updates and
     * dispatch.
     */
    private IMMessageImpl toV1Message(MessageBase messageBase) {
        if (messageBase instanceof IMMessageImpl) {
            return (IMMessageImpl) messageBase;
        } else if (messageBase instanceof MessageConvertResult) {
            return MessageConverterV2.convertToV1((MessageConvertResult) messageBase);
        } else {
            Logger2.e("TopicResponseHandler", "getV1Message instanceof mismatch: " + messageBase);
        }
        return null;
    }

    /**
     * Create-and-send responses are checked first because they must finalize the outgoing message
     * even on failure. Every other failed response is delivered with a null result before type
     * routing, so the typed handlers below only see successful responses. Unknown types also
     * complete with null.
     */
    @Override
    public void processResponse(BaseEvent baseResponse) {
        Logger2.d("TopicResponseHandler", "processResponse, type: " + baseResponse.getClass().getSimpleName() +
            ", resCode: " + baseResponse.getResCode());
        if (baseResponse instanceof CreateTopicAndSendMessageResponse) {
            onCreateTopicAndSendMessageResponse((CreateTopicAndSendMessageResponse) baseResponse);
        } else if (!baseResponse.isSuccess()) {
            Logger2.e("TopicResponseHandler", "processResponse failed, type: " + baseResponse.getClass().getSimpleName() +
                ", resCode: " + baseResponse.getResCode());
            deliverResult(baseResponse, null);
        } else if (baseResponse instanceof UpdateTopicResponse) {
            onUpdateTopicResponse((UpdateTopicResponse) baseResponse);
        } else if (baseResponse instanceof RemoveTopicResponse) {
            onRemoveTopicResponse((RemoveTopicResponse) baseResponse);
        } else if (baseResponse instanceof QueryTopicListResponse) {
            onQueryTopicListResponse((QueryTopicListResponse) baseResponse);
        } else if (baseResponse instanceof QueryTopicResponse) {
            onQueryTopicResponse((QueryTopicResponse) baseResponse);
        } else if (baseResponse instanceof AddTopicNotify) {
            onAddTopicNotify((AddTopicNotify) baseResponse);
        } else if (baseResponse instanceof RemoveTopicNotify) {
            onRemoveTopicNotify((RemoveTopicNotify) baseResponse);
        } else if (baseResponse instanceof UpdateTopicNotify) {
            onUpdateTopicNotify((UpdateTopicNotify) baseResponse);
        } else {
            deliverResult(baseResponse, null);
        }
    }

    /**
     * Takes the removed topics from the original request, not from the response. If the request is
     * missing or of another type, the call completes with null and nothing is deleted or notified.
     */
    private void onRemoveTopicResponse(RemoveTopicResponse response) {
        BaseRequest request = findRequest(response);
        if (!(request instanceof RemoveTopicRequest)) {
            Logger2.e("TopicResponseHandler", "onRemoveTopicResponse, request is not RemoveTopicRequest: " + request);
            deliverResult(response, null);
            return;
        }

        RemoveTopicRequest removeTopicRequest = (RemoveTopicRequest) request;
        List<Long> topicIds = new ArrayList<>();
        // Copied into a new list, which is what listeners receive.
        List<V2NIMTopic> topicList = new ArrayList<>(removeTopicRequest.getTopics());
        for (V2NIMTopic topic : removeTopicRequest.getTopics()) {
            topicIds.add(topic.getTopicId());
        }
        // Only the first topic's conversation id is used for the delete of all ids. With an empty
        // topic list no database delete happens, but listeners are still notified with the empty
        // list.
        String conversationId = null;
        if (!removeTopicRequest.getTopics().isEmpty()) {
            conversationId = removeTopicRequest.getTopics().get(0).getConversationId();
        }
        Logger2.d("TopicResponseHandler", "onRemoveTopicResponse, conversationId: " + conversationId +
            ", topicIds: " + topicIds);

        if (conversationId != null) {
            TopicDatabaseHelper.getInstance().deleteTopics(conversationId, topicIds);
        }
        TopicNotifier.notifyTopicsRemoved(topicList);
        deliverResult(response, null);
    }

    /**
     * Parses the updated topic, saves it locally and notifies listeners, then completes the call
     * with that topic as the result.
     */
    private void onUpdateTopicResponse(UpdateTopicResponse response) {
        V2NIMTopic v2Topic = TopicPacketHelper.parseTopic(response.getTopicPacket());
        Logger2.d("TopicResponseHandler", "onUpdateTopicResponse, topic: " + v2Topic);
        TopicDatabaseHelper.getInstance().upsertTopic(v2Topic);
        TopicNotifier.notifyTopicUpdated(v2Topic);
        deliverResult(response, v2Topic);
    }

    /**
     * A null packet list yields an empty page. Parsed topics are cached locally before the page,
     * the next token and the hasMore flag are returned as a TopicListResult.
     */
    private void onQueryTopicListResponse(QueryTopicListResponse response) {
        ArrayList<V2NIMTopic> topicList = new ArrayList<>();
        if (null != response.getTopicPackets()) {
            for (PushPacket packet : response.getTopicPackets()) {
                V2NIMTopic v2Topic = TopicPacketHelper.parseTopic(packet);
                topicList.add(v2Topic);
            }
        }
        Logger2.d("TopicResponseHandler", "onQueryTopicListResponse, totalCount: " + response.getTotalCount() +
            ", topics.size: " + topicList.size() + ", hasMore: " + response.hasMore() + ", hasNextToken: " +
            (response.getNextToken() != null));
        TopicDatabaseHelper.getInstance().upsertTopics(topicList);
        deliverResult(response, new TopicListResult(topicList, response.getNextToken(), response.hasMore()));
    }

    /**
     * Like update handling but without notifying listeners: a query only refreshes the local copy
     * and returns it.
     */
    private void onQueryTopicResponse(QueryTopicResponse response) {
        V2NIMTopic v2Topic = TopicPacketHelper.parseTopic(response.getTopicPacket());
        Logger2.d("TopicResponseHandler", "onQueryTopicResponse, topic: " + v2Topic);
        TopicDatabaseHelper.getInstance().upsertTopic(v2Topic);
        deliverResult(response, v2Topic);
    }

    /**
     * Runs for both success and failure. The outgoing message is the first argument of the
     * request's PayloadRequestContext. If the request can't be resolved, no message state is
     * updated and no context is completed; only an error is logged. Packet fields and the topic
     * are read only on success, so on failure time and serverId stay 0 and the anti-spam result
     * stays null.
     */
    private void onCreateTopicAndSendMessageResponse(CreateTopicAndSendMessageResponse response) {
        long time = 0;
        long serverId = 0;
        String yidunAntiSpamRes = null;
        int responseCode = 0;
        MessageBase messageBase = null;
        BaseRequest baseRequest = resolveRequest(response);
        boolean convertToV2 = false;
        PayloadRequestContext requestContext = null;
        if (baseRequest != null && baseRequest.getContext() instanceof PayloadRequestContext) {
            requestContext = (PayloadRequestContext) baseRequest.getContext();
            Object[] args = requestContext.getArgs();
            if ((args != null
                && args.length > 0)
                && args[0] instanceof MessageBase) {
                messageBase = (MessageBase) args[0];
            }
            convertToV2 = baseRequest.isV2Request();
        }

        PushPacket messagePacket = response.getMessagePacket();
        // Reads the timestamp, server id, anti-spam result and per-message response code from the
        // message packet, and passes the timestamp to CorruptionStore.saveLastTimestamp.
        if (response.isSuccess() && messagePacket != null) {
            time = messagePacket.getLong(7);
            serverId = messagePacket.getLong(12);
            yidunAntiSpamRes = messagePacket.getString(45);
            responseCode = messagePacket.getInt(61);
            CorruptionStore.saveLastTimestamp(time);
        }
        V2NIMTopic v2Topic = null;
        // The created topic is written to the database before any listener is notified of it.
        if (response.isSuccess() && response.getTopicPacket() != null) {
            v2Topic = TopicPacketHelper.parseTopic(response.getTopicPacket());
            TopicDatabaseHelper.getInstance().upsertTopic(v2Topic);
        }
        HandlerUtils.appendAndLogDebug(new StringBuilder()
            .append("onCreateTopicAndSendMessageResponse, resCode: ")
            .append(response.getResCode())
            .append(", rawMessage: ")
            .append(messageBase == null ? null : messageBase.getMessageClientId())
            .append(", topic: ")
            .append(v2Topic)
            .append(", request: ")
            .append(baseRequest == null ? "null" : "found")
            .append(", transaction: "), requestContext == null ? "null" : "found", "TopicResponseHandler");
        if (baseRequest == null) {
            Logger2.e("TopicResponseHandler", "onCreateTopicAndSendMessageResponse, request is null, serialId: " +
                response.getContext().getSerialId());
        }
        if (messageBase != null) {
            handleCreateTopicSendMessage(messageBase, response, messagePacket, v2Topic, time, serverId, yidunAntiSpamRes,
                responseCode, convertToV2);
        }
        // Topic-added listeners fire only after the message state has been finalized above.
        if (response.isSuccess() && v2Topic != null) {
            TopicNotifier.notifyTopicAdded(v2Topic);
        }
        // Completes the caller with the V2 form of the message, the raw anti-spam string and any
        // AntispamInfo held for the message client id. The response code is set before complete().
        if (null != requestContext) {
            MessageConvertResult message = (messageBase == null) ? null : toV2Message(messageBase);
            AntispamInfo antispamInfo = message == null
                ? null
                : AntispamManager.getInstance().getAntispamInfo(message.getMessageClientId());
            MessageConvertInfo messageConvertInfo = new MessageConvertInfo(message, yidunAntiSpamRes, antispamInfo);
            requestContext.setResult(messageConvertInfo);
            requestContext.setCode(response.getResCode()).complete();
        }
    }

    /**
     * Server push for a topic created elsewhere: it is saved locally and listeners are notified,
     * and there is no pending call to complete.
     */
    private void onAddTopicNotify(AddTopicNotify notification) {
        V2NIMTopic v2Topic = TopicPacketHelper.parseTopic(notification.getTopicPacket());
        Logger2.d("TopicResponseHandler", "onAddTopicNotify, topic: " + v2Topic);
        TopicDatabaseHelper.getInstance().upsertTopic(v2Topic);
        TopicNotifier.notifyTopicAdded(v2Topic);
    }

    /**
     * Groups removed topic ids per conversation so each conversation gets one batch delete, in
     * arrival order via LinkedHashMap. Null packets, empty conversation ids and non-positive topic
     * ids are skipped. Example: packets (c1,5), (c2,8), (c1,9) yield deletes c1→[5,9] and c2→[8],
     * plus three TopicRemoveInfo entries.
     */
    private void onRemoveTopicNotify(RemoveTopicNotify notification) {
        Map<String, List<Long>> topicIdsByConversation = new LinkedHashMap<>();
        ArrayList<TopicRemoveInfo> topicList = new ArrayList<>();
        if (null != notification.getTopicPackets()) {
            for (PushPacket packet : notification.getTopicPackets()) {
                if (packet == null) continue;
                V2NIMConversationType conversationType = V2NIMConversationType.typeOfValue(packet.getInt(1));
                String conversationId = V2NIMConversationIdUtil.conversationId(packet.getString(2), conversationType);
                long topicIdValue = packet.getLong(3);
                if (TextUtils.isEmpty(conversationId) || topicIdValue <= 0) continue;
                List<Long> ids = topicIdsByConversation.get(conversationId);
                if (ids == null) {
                    ids = new ArrayList<>();
                    topicIdsByConversation.put(conversationId, ids);
                }
                ids.add(topicIdValue);
                // Falls back to a second packet field when the first root message server id is 0
                // or negative.
                long rootMessageServerId = packet.getLong(4);
                if (rootMessageServerId <= 0) {
                    rootMessageServerId = packet.getLong(9);
                }
                topicList.add(new TopicRemoveInfo(conversationId, topicIdValue, rootMessageServerId));
            }
        }
        Logger2.d("TopicResponseHandler", "onRemoveTopicNotify, topicIdsByConversation: " + topicIdsByConversation +
            ", topics: " + topicList);
        for (Map.Entry<String, List<Long>> entry : topicIdsByConversation.entrySet()) {
            TopicDatabaseHelper.getInstance().deleteTopics(entry.getKey(), entry.getValue());
        }
        TopicNotifier.notifyTopicsRemoved(topicList);
    }

    /**
     * Same save-then-notify sequence as the add notification, with the update listener.
     */
    private void onUpdateTopicNotify(UpdateTopicNotify notification) {
        V2NIMTopic v2Topic = TopicPacketHelper.parseTopic(notification.getTopicPacket());
        Logger2.d("TopicResponseHandler", "onUpdateTopicNotify, topic: " + v2Topic);
        TopicDatabaseHelper.getInstance().upsertTopic(v2Topic);
        TopicNotifier.notifyTopicUpdated(v2Topic);
    }

    /**
     * Finalizes an outgoing message from a create-and-send response in this order: status, sending
     * state, error code, reports, session and conversation updates, receipts, then V1 and V2 state
     * events. Database status and error code are written before the dispatches, so listeners see
     * stored values.
     */
    private void handleCreateTopicSendMessage(
        MessageBase messageBase,
        CreateTopicAndSendMessageResponse response,
        PushPacket messagePacket,
        V2NIMTopic v2Topic,
        long time,
        long serverId,
        String yidunAntiSpamRes,
        int responseCode,
        boolean convertToV2) {
        MsgStatusEnum statusEnum = response.isSuccess() ? MsgStatusEnum.success : MsgStatusEnum.fail;
        int statusValue = statusEnum.getValue();
        if (messageBase instanceof MessageConvertResult) {
            // A tag from the message packet wins; otherwise the created topic's key is used. An
            // empty result leaves the existing tag unchanged.
            String messageTopicTag = getMessageTopicTag(messagePacket, v2Topic);
            Logger2.d("TopicResponseHandler", "handleCreateTopicSendMessage, messageTopicTag: " + messageTopicTag);
            if (!TextUtils.isEmpty(messageTopicTag)) {
                ((MessageConvertResult) messageBase).setMessageTag(messageTopicTag);
            }
        }
        V2NIMMessageSendingState sendingState;
        // On success the sending state is still FAILED when an anti-spam result is present, even
        // though the database status is success. Without one, the stored sending state is cleared.
        if (statusEnum != MsgStatusEnum.fail) {
            MsgDBHelper.setMessageStatus(messageBase.getMessageId(), statusValue, time, serverId);
            if (TextUtils.isEmpty(yidunAntiSpamRes)) {
                SendingStateStore.clearSendingState(messageBase.getMessageClientId());
                sendingState = V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_SUCCEEDED;
            } else {
                sendingState = V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_FAILED;
                SendingStateStore.setSendingState(messageBase.getMessageClientId(), sendingState);
            }
            SessionMessageUtils.updateSessionMessage(messageBase, messagePacket);
        } else {
            sendingState = V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_FAILED;
            SendingStateStore.setSendingState(messageBase.getMessageClientId(), sendingState);
            SessionMessageUtils.updateSessionMessage(messageBase);
        }
        // The in-memory message gets its status, its time (kept unchanged when the response
        // carried none), its server id and its anti-spam result.
        messageBase.setStatus(statusEnum);
        if (time > 0) {
            messageBase.setTime(time);
        }
        messageBase.setServerId(serverId);
        messageBase.setYidunAntiSpamRes(yidunAntiSpamRes);
        // The error code starts as the response code. On success a non-zero per-message code
        // overrides it; otherwise a non-empty anti-spam result maps to the server anti-spam error.
        // Example: response 200 and per-message code 0 gives 200, or the anti-spam error code when
        // an anti-spam result is set.
        int errorCodeOfMessageStatus = response.getResCode();
        if (response.isSuccess()) {
            if (responseCode != 0) {
                errorCodeOfMessageStatus = responseCode;
            } else if (StringUtils.isNotEmpty((CharSequence) yidunAntiSpamRes)) {
                errorCodeOfMessageStatus = V2NIMErrorCode.V2NIM_ERROR_CODE_SERVER_ANTISPAM.getCode();
            }
        }
        MsgDBHelper.setMessageStatusCode(messageBase.getMessageClientId(), errorCodeOfMessageStatus);
        messageBase.setErrorCodeOfMessageStatus(errorCodeOfMessageStatus);
        if (messageBase instanceof MessageConvertResult) {
            MessageDatabaseUpdater.updateMessage((MessageConvertResult) messageBase, true);
        }
        ReportManager.getInstance().reportMessage(messageBase);
        // Removes any stream cache entry for this message now that the send has a result.
        StreamCache.getInstance().removeCache(messageBase.getMessageClientId());
        if (response.isSuccess()) {
            SessionDispatcher.getInstance().dispatch(messageBase);
            // A receipt is built only on success and only when the ack field is present and
            // non-negative. A single TeamMessageReceipt with 0 and ackCode is saved, then
            // dispatched.
            if (messagePacket != null && messagePacket.hasField(112)) {
                int ackCode = messagePacket.getInt(112);
                if (ackCode >= 0) {
                    TeamMessageReceipt receipt = new TeamMessageReceipt(new TeamMsgAckInfo(messageBase.getSessionId(),
                        messageBase.getMessageClientId(), messageBase.getServerIdString(), 0, ackCode));
                    ArrayList<TeamMessageReceipt> receipts = new ArrayList<>(1);
                    receipts.add(receipt);
                    TeamReceiptManager.getInstance().saveReceipts(receipts);
                    EventDispatcher.dispatchTeamReceipts(receipts);
                }
            }
        }
        ReportManager.getInstance().reportResult(messageBase, response.getResCode());

        // Session info is rebuilt only when this message is still the latest one that updates its
        // session. An older send finishing late therefore does not overwrite a newer last message.
        String sessionId = messageBase.getSessionId();
        String uuid = messageBase.getMessageClientId();
        IMMessageImpl messageImpl = MsgDBHelper.queryLatestSessionUpdateMessage(sessionId, messageBase.getConversationTypeV1().getValue());
        if (messageImpl != null && !TextUtils.isEmpty(uuid) && uuid.equals(messageImpl.getUuid())) {
            SessionInfo sessionInfo = MessageIgnoreChecker.buildSessionInfo(messageBase, MsgStatusEnum.statusOfValue(statusValue), time);
            EventDispatcher.dispatchSessionInfo(sessionInfo);
            if (sessionInfo != null && SdkConfig.isV2Enabled()) {
                ConversationUpdate conversationUpdate = ConversationCache.getInstance().buildUpdate(sessionInfo, messageImpl);
                if (conversationUpdate != null) {
                    ConversationNotifier.notifyUpdate(Collections.singletonList(conversationUpdate));
                }
            }
        }

        IMMessageImpl messageV1 = toV1Message(messageBase);
        if (messageV1 != null) {
            // Any code other than 200 marks the conversation's last message as failed. A
            // successful message whose config disables history is also written as last message,
            // with success status.
            if (errorCodeOfMessageStatus != 200) {
                ConversationCacheBatchManager.getInstance().updateLastMessage(messageV1,
                    MsgStatusEnum.fail, V2NIMLastMessageState.V2NIM_LAST_MESSAGE_STATE_CLIENT_FILL, true);
            } else {
                if (messageV1.getConfig() != null && !messageV1.getConfig().enableHistory) {
                    ConversationCacheBatchManager.getInstance().updateLastMessage(messageV1,
                        MsgStatusEnum.success, V2NIMLastMessageState.V2NIM_LAST_MESSAGE_STATE_CLIENT_FILL, true);
                }
            }
            // The per-message response code is attached as the AI error code on both the V1 and
            // the V2 form.
            messageV1.setAIErrorCode(responseCode);
            EventDispatcher.dispatchMessage(messageV1);
        }

        // The V2 state event is sent only for requests made through the V2 API, carrying the
        // sending state chosen above.
        if (convertToV2) {
            MessageConvertResult messageV2 = toV2Message(messageBase);
            if (messageV2 != null) {
                messageV2.setAiErrorCode(responseCode);
                EventDispatcher.dispatchMessageState(messageV2, sendingState, null);
            }
        }
        MessageIgnoreChecker.checkIgnored(messageBase, response.getResCode());
    }

    /**
     * Prefers the tag string from the message packet. When that is absent or empty, it falls back
     * to the topic key, and it returns null when both are missing.
     */
    public static String getMessageTopicTag(PushPacket messagePacket, V2NIMTopic v2Topic) {
        String messageTopicTag = (messagePacket == null) ? null : messagePacket.getString(68);
        if (!TextUtils.isEmpty(messageTopicTag)) {
            return messageTopicTag;
        }
        return (v2Topic == null) ? null : TopicPacketHelper.topicKey(v2Topic);
    }

    /**
     * Mirror of toV1Message: converts IMMessageImpl to MessageConvertResult, and logs and returns
     * null for other types.
     */
    private MessageConvertResult toV2Message(MessageBase messageBase) {
        if (messageBase instanceof MessageConvertResult) {
            return (MessageConvertResult) messageBase;
        } else if (messageBase instanceof IMMessageImpl) {
            return MessageConverterV2.convertToV2((IMMessageImpl) messageBase);
        } else {
            Logger2.e("TopicResponseHandler", "getV2Message instanceof mismatch: " + messageBase);
        }
        return null;
    }
}
