/*
 * Applies a server push that edits a stored message, including pushes that finish an AI stream.
 * The modify sync time is recorded first, and a message with a delete tag gets nothing more.
 * Otherwise the local copy is loaded and registered with MessageCacheManager. It is overwritten
 * from the packet unless the local modify time is newer, or equal with no AI stream status. The
 * copy is then saved, its session and conversation are refreshed when it is the latest in its
 * session, and listeners are told. If no local copy exists, a packet the cache manager sees for
 * the first time is treated as a newly received message instead.
 */
package com.netease.nimlib.biz.message.handler;

import android.os.SystemClock;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.ai.AIProtocolTransfer;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.event.message.ModifyMsgEvent;
import com.netease.nimlib.biz.message.BaseHandler;
import com.netease.nimlib.log.file.core.MLog;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.ai.model.NIMAIRAGInfo;
import com.netease.nimlib.sdk.msg.enums.NIMMessageAIStreamStatus;
import com.netease.nimlib.sdk.msg.enums.NIMMessageStreamStatus;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.NIMMessageAIConfig;
import com.netease.nimlib.sdk.msg.model.NIMMessageStreamConfig;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageCacheManager;
import com.netease.nimlib.session.MessageConverter2;
import com.netease.nimlib.session.MessageIgnoreChecker;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.session.StreamCache;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;
import com.netease.nimlib.v2.conversation.model.ConversationUpdate;
import com.netease.nimlib.v2.notify.ConversationNotifier;

import java.util.Collections;
import java.util.List;

import perflog.PerfLog;

/**
 * 消息编辑通知的响应handler
 */
public class ModifyMsgNotifyHandler extends BaseHandler {

    @Override
    public void processResponse(BaseEvent event) {
        // On success this handler never calls notifyResult; listeners learn of changes through
        // EventDispatcher.
        if (!event.isSuccess()) {
            notifyResult(event, null);
            return;
        }

        ModifyMsgEvent modifyMsgEvent = (ModifyMsgEvent) event;
        PushPacket pushPacket = modifyMsgEvent.getPacket();
        MessageCacheManager msgCacheManager = MessageCacheManager.getInstance();
        // The lookup must come before the database query: its entry is updated with the query
        // result and later asked isFirstSeen.
        MessageCacheManager.CacheEntry lastInfoKey = msgCacheManager.lookup(pushPacket);

        // 获取修改消息时间
        String uuid = pushPacket.getString(11);
        int type = pushPacket.getInteger(0);
        // The sync time is stored before the delete and time checks, so it advances even when the
        // edit is ignored.
        long modifyTime = pushPacket.getLong(62);
        // 类型 5 与超大群使用同一个同步时间
        if (type == 5) {
            CorruptionStore.setSuperTeamModifyMsgSyncTime(modifyTime);
        } else {
            CorruptionStore.setModifyMsgSyncTime(modifyTime);
        }

        // 判断消息是否已被删除
        boolean isDeleted = MsgDBHelper.hasDeleteTag(uuid);
        MLog.d("ModifyMsgNotifyHandler", "ModifyMsgNotifyHandler processResponse uuid:" + uuid +
                " isDeleted:" + isDeleted);
        if (!isDeleted) {
            IMMessageImpl cacheMessage = MsgDBHelper.queryMessageByUuid(uuid);
            // This runs even when the query found nothing, so the cache entry also records a
            // missing message.
            msgCacheManager.update(lastInfoKey, cacheMessage);
            if (cacheMessage != null) {
                long localModifyTime = cacheMessage.getModifyTime();

                int subType = pushPacket.getInteger(41);
                String subText = pushPacket.getString(9);
                String attach = pushPacket.getString(10);
                String clientAntiSpamContent = pushPacket.getString(15);
                String fromAccount = pushPacket.getString(63);
                NIMMessageAIStreamStatus aiStreamStatus = NIMMessageAIStreamStatus.typeOfValue(pushPacket.getInteger(67));
                MLog.d("ModifyMsgNotifyHandler", "ModifyMsgNotifyHandler processResponse aiStreamStatus:" + aiStreamStatus);
                // Example: local 200 against server 150 is ignored. Equal times of 150 are ignored
                // only when the AI stream status is NONE, so repeated stream-status pushes at the
                // same time are still applied.
                if(localModifyTime > modifyTime) {
                    MLog.d("ModifyMsgNotifyHandler", cacheMessage.getUuid() + " modify msg time:" + localModifyTime +
                            " is newer than server:" + modifyTime + ", ignore it.");
                    return;
                } else if(localModifyTime == modifyTime) {
                    if (aiStreamStatus == NIMMessageAIStreamStatus.NIM_MESSAGE_AI_STREAM_STATUS_NONE) {
                        MLog.d("ModifyMsgNotifyHandler", cacheMessage.getUuid() + " modify msg time:" + localModifyTime +
                                " is same as server:" + modifyTime + ", ignore it.");
                        return;
                    }
                }

                // One parsed RAG list is shared by the AI config and the stream config.
                List<NIMAIRAGInfo> ragList = AIProtocolTransfer.jsonToRagList(pushPacket.getString(66));
                NIMMessageAIConfig aiConfig = cacheMessage.getAIConfig();
                if (aiConfig != null) {
                    aiConfig.setAIRAGs(ragList);
                    aiConfig.setAIStreamStatus(aiStreamStatus);
                }
                NIMMessageStreamConfig streamConfig = cacheMessage.getStreamConfig();
                if (streamConfig != null) {
                    // The stream status is chosen by the numeric value of the AI stream status.
                    streamConfig.setStatus(NIMMessageStreamStatus.typeOfValue(aiStreamStatus.getValue()));
                    streamConfig.setRags(ragList);
                }
                // The AI error code is replaced only when the packet carries that field.
                if (pushPacket.has(61)) {
                    int aiErrorCode = pushPacket.getInteger(61);
                    cacheMessage.setAIErrorCode(aiErrorCode);
                    MLog.d("ModifyMsgNotifyHandler", cacheMessage.getUuid() + " modify msg ai error code:" + aiErrorCode);
                }

                // These fields are overwritten from the packet whether or not it carries them,
                // unlike the two push flags below, which change only when present.
                cacheMessage.setSubtype(subType);
                cacheMessage.setContent(subText);
                cacheMessage.setAttachStr(attach);
                cacheMessage.setRemoteExtensionStr(clientAntiSpamContent);
                cacheMessage.setModifyTime(modifyTime);
                cacheMessage.setModifyAccountId(fromAccount);
                cacheMessage.setPushContent(pushPacket.getString(17));
                cacheMessage.setPushPayloadStr(pushPacket.getString(16));
                // config
                CustomMessageConfig config = cacheMessage.getConfig();
                // A config is created when absent so the push flags have somewhere to go; it is
                // always set back on the message.
                if (config == null) {
                    config = new CustomMessageConfig();
                }
                if (pushPacket.has(107)) {
                    config.enablePush = pushPacket.getInteger(107) == 1;
                }
                if (pushPacket.has(110)) {
                    config.enablePushNick = pushPacket.getInteger(110) == 1;
                }
                cacheMessage.setConfig(config);
                // 需要对特定信息类型做处理，如地理位置
                MessageConverter2.fillSpecialFields(pushPacket, cacheMessage);

                // 更新消息
                MsgDBHelper.insertOrUpdateMessage(cacheMessage, true);

                // 更新消息对应的会话
                IMMessageImpl latestMessage = MsgDBHelper.queryLatestSessionUpdateMessage(cacheMessage.getSessionId(), cacheMessage.getSessionType().getValue());
                // The session is refreshed only when the edited message is the latest one in its
                // session; an edit to an older message leaves the session unchanged.
                if (latestMessage != null && uuid.equals(latestMessage.getUuid())) {
                    SessionInfo session = MessageIgnoreChecker.updateSessionByMessage(cacheMessage);
                    EventDispatcher.dispatchSessionInfo(session);
                    // dispatchSessionInfo runs even with a null session. The conversation cache is
                    // touched only for a non-null session with V2 enabled.
                    if (session != null) {
                        // Conversation updates go out only in V2 mode, as a create for a new
                        // session and as a change otherwise.
                        if (SdkConfig.isV2Enabled()) {
                            ConversationUpdate conversationUpdate = ConversationCache.getInstance().update(session, latestMessage);
                            if (conversationUpdate != null) {
                                if (session.isNewSession()) {
                                    ConversationNotifier.notifyCreated(conversationUpdate);
                                } else {
                                    ConversationNotifier.notifyChanged(Collections.singletonList(conversationUpdate));
                                }
                            }
                        }
                    }
                }

                // Statuses whose value is above PLACEHOLDER end the stream. This path returns
                // after notifyStreamComplete, so listeners get a single modified notification.
                if (aiStreamStatus.getValue() > NIMMessageAIStreamStatus.NIM_MESSAGE_AI_STREAM_STATUS_PLACEHOLDER.getValue()) {
                    // The elapsed time is measured from the start time StreamCache recorded for
                    // this message's client id.
                    long start = StreamCache.getInstance().getStartTime(cacheMessage.getMessageClientId());
                    PerfLog.logElapsed("receive ModifyMsgNotify post, delta = ", SystemClock.elapsedRealtime() - start,
                            "AIStreamMessage");
                    notifyStreamComplete(cacheMessage);
                    return;
                }
                // 通知新消息
                EventDispatcher.notifyMessagesModified(Collections.singletonList(cacheMessage));
            } else {
                // Without a local copy, only the first sighting of this packet is handled, so
                // repeated pushes for the same unknown message are dropped.
                if (lastInfoKey.isFirstSeen()) {
                    handleFirstSeenStreamFinal(pushPacket, event);
                }
            }
        }
    }

    /**
     * Trims StreamCache, then drops every stream entry for the message's client id before telling
     * listeners of the change.
     */
    private static void notifyStreamComplete(IMMessageImpl cacheMessage) {
        // 清理该消息的流式缓存后通知上层
        StreamCache.getInstance().trim();
        StreamCache.getInstance().removeMessage(cacheMessage.getMessageClientId());
        StreamCache.getInstance().removeContent(cacheMessage.getMessageClientId());
        StreamCache.getInstance().removeChunks(cacheMessage.getMessageClientId());
        StreamCache.getInstance().removeState(cacheMessage.getMessageClientId());
        EventDispatcher.notifyMessagesModified(Collections.singletonList(cacheMessage));
    }

    /**
     * Handles a stream-final push for a message not stored locally. The packet is parsed for the
     * current account. If the ignore checker filters it out, all four stream entries for its uuid
     * are removed and nothing is delivered. Otherwise, including when parsing gives null, the
     * cache is trimmed, content, chunks and state are removed but the message entry is kept, and
     * the packet goes through the normal receive path.
     */
    private void handleFirstSeenStreamFinal(PushPacket pushPacket, BaseEvent event) {
        String sessionId = getAccount();
        IMMessageImpl msg = MessageConverter2.parseMessage(pushPacket, false, false, sessionId);
        if (msg != null && MessageIgnoreChecker.filterMessages(Collections.singletonList(msg), false).isEmpty()) {
            MLog.d("ModifyMsgNotifyHandler", "ignore locally cleared first-seen stream final, uuid:" + msg.getUuid());
            String uid = pushPacket.getString(11);
            StreamCache.getInstance().removeMessage(uid);
            StreamCache.getInstance().removeContent(uid);
            StreamCache.getInstance().removeChunks(uid);
            StreamCache.getInstance().removeState(uid);
            return;
        }
        String uid = pushPacket.getString(11);
        StreamCache.getInstance().trim();
        StreamCache.getInstance().removeContent(uid);
        StreamCache.getInstance().removeChunks(uid);
        StreamCache.getInstance().removeState(uid);
        MessageConverter2.handleReceivedMessage(pushPacket, event.getHeader(), event.getPacketTag(), sessionId, 1);
    }

}
