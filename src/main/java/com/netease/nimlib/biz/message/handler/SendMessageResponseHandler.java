/*
 * Completes a send-message request from the server reply and reports through the request context.
 * A failed event reports a null result. A client antispam config with a server-shield action ends
 * the request with an antispam error. Otherwise the message is taken from the database or parsed
 * from the reply packet. A message that cannot be found or parsed ends with an internal error, and
 * a reply that carries an antispam reason ends with a server antispam error. Edit fields from the
 * reply are then copied onto the message. The modify sync time is recorded, the message is stored,
 * the session is refreshed if needed, and a V2 result is returned.
 */
package com.netease.nimlib.biz.message.handler;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.event.message.SendMessageEvent;
import com.netease.nimlib.biz.message.BaseHandler;
import com.netease.nimlib.biz.request.message.SendResponse;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageConverter2;
import com.netease.nimlib.session.MessageIgnoreChecker;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMClientAntispamOperateType;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;
import com.netease.nimlib.v2.conversation.model.ConversationUpdate;
import com.netease.nimlib.v2.message.convert.MessageConverterV2;
import com.netease.nimlib.v2.message.model.MessageConvertResult;
import com.netease.nimlib.v2.message.model.result.AntispamInfo;
import com.netease.nimlib.v2.message.model.result.AntispamResult;
import com.netease.nimlib.v2.notify.ConversationNotifier;

import java.util.Collections;

/**
 * SDK -> Server  发送消息请求 的应答
 */

public class SendMessageResponseHandler extends BaseHandler
{

    @Override
    public void processResponse(BaseEvent event)
    {
        if (!event.isSuccess())
        {
            notifyResult(event, null);
            return;
        }

        // 发送消息的应答
        SendMessageEvent sendMessageEvent = (SendMessageEvent) event;

        // The request object for this event is cast to SendResponse; it holds the context, the
        // antispam config and the sent packet.
        SendResponse sendResponse = (SendResponse) getRequest(event);
        // 请求上下文
        RequestContext ctx = sendResponse.getContext();

        AntispamInfo antispamInfo = sendResponse.getAntispamConfig();
        // 如果存在本地反垃圾，并且操作方式是屏蔽
        if (antispamInfo != null && V2NIMClientAntispamOperateType.V2NIM_CLIENT_ANTISPAM_OPERATE_SERVER_SHIELD == antispamInfo.getOperateType())
        {
            if (ctx != null)
            {
                ctx.setResult(new AntispamResult(null, V2NIMErrorCode.V2NIM_ERROR_CODE_CLIENT_ANTISPAM.getCode(), null, antispamInfo));
                ctx.setResultCode(event.getResCode()).notifyCallback();
            }
            return;
        }
        PushPacket pushPacket = sendResponse.getPacket();
        PushPacket sendPacket = sendMessageEvent.getPacket();

        // The uuid comes from the request's own packet, while sendPacket is the server reply
        // carried by the event.
        String uuid = pushPacket.getString(11);
        // 本地已有该消息时直接使用，否则从应答包解析
        IMMessageImpl msg = MsgDBHelper.queryMessageByUuid(uuid);
        // fromLocal is passed to insertOrUpdateMessage below, so a parsed reply is stored as a new
        // row.
        boolean fromLocal = msg != null;
        if (msg == null)
        {
            msg = MessageConverter2.parseMessage(sendPacket, false, false, getAccount());
        }

        if (msg == null)
        {
            if (ctx != null)
            {
                // The result carries the internal error code, while the callback's result code
                // stays the event's response code.
                ctx.setResult(new AntispamResult(null, V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL.getCode(), null, antispamInfo));
                ctx.setResultCode(event.getResCode()).notifyCallback();
            }
            return;
        }

        // This is the same reply packet as sendPacket; every edit field below is read from the
        // reply.
        PushPacket cachePushPacket = sendMessageEvent.getPacket();
        int subType = cachePushPacket.getInteger(41);
        String subText = cachePushPacket.getString(9);
        String attach = cachePushPacket.getString(10);
        String clientAntiSpamContent = cachePushPacket.getString(15);

        long modifyTime = cachePushPacket.getLong(62);
        String fromAccount = cachePushPacket.getString(63);
        // 反垃圾结果
        String antispamReason = cachePushPacket.getString(45);
        // The response code stays the event's code unless an antispam reason replaces it.
        int resCode = event.getResCode();
        //如果有反垃圾拦截信息
        if (StringUtils.isNotEmpty(antispamReason))
        {
            resCode = V2NIMErrorCode.V2NIM_ERROR_CODE_SERVER_ANTISPAM.getCode();
            if (ctx != null)
            {
                ctx.setResult(new AntispamResult(null, resCode, antispamReason, antispamInfo));
                // 反垃圾导致的发送失败，回复event
                HandlerUtils.sendResult(event, ctx);
            }
            return;
        }

        
        // Super-team messages use their own modify sync time; every other session type shares one.
        if (msg.getSessionType() == SessionTypeEnum.SUPER_TEAM) {
            CorruptionStore.setSuperTeamModifyMsgSyncTime(modifyTime);
        } else {
            CorruptionStore.setModifyMsgSyncTime(modifyTime);
        }

        // These fields are overwritten from the reply whether or not it carries them, while the
        // push flags below change only when present.
        msg.setSubtype(subType);
        msg.setContent(subText);
        msg.setAttachStr(attach);
        msg.setRemoteExtensionStr(clientAntiSpamContent);
        msg.setModifyTime(modifyTime);
        msg.setModifyAccountId(fromAccount);
        msg.setPushContent(cachePushPacket.getString(17));
        msg.setPushPayloadStr(cachePushPacket.getString(16));
        // config
        CustomMessageConfig config = msg.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        if (cachePushPacket.has(107)) {
            config.enablePush = cachePushPacket.getInteger(107) == 1;
        }
        if (cachePushPacket.has(110)) {
            config.enablePushNick = cachePushPacket.getInteger(110) == 1;
        }
        msg.setConfig(config);
        // 需要对特定信息类型做处理，如地理位置
        MessageConverter2.fillSpecialFields(cachePushPacket, msg);

        // 更新消息
        MsgDBHelper.insertOrUpdateMessage(msg, fromLocal);

        // 更新消息对应的会话
        IMMessageImpl latestMessage = MsgDBHelper.queryLatestSessionUpdateMessage(msg.getSessionId(), msg.getSessionType().getValue());
        // The session and conversation are refreshed only when this message is the latest in its
        // session.
        if (latestMessage != null && uuid.equals(latestMessage.getUuid())) {
            SessionInfo session = MessageIgnoreChecker.updateSessionByMessage(msg);
            EventDispatcher.dispatchSessionInfo(session);
            if (session != null) {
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

        // With no context the message is still stored, but no result is returned.
        if (ctx != null)
        {
            MessageConvertResult convertResult = MessageConverterV2.convert(msg);
            // If conversion gives null, no result is set, yet sendResult still runs.
            if (convertResult != null)
            {
                // Here resCode is the event's code and antispamReason is empty, because a
                // non-empty reason returned earlier.
                ctx.setResult(new AntispamResult(convertResult, resCode, antispamReason, antispamInfo));
            }
            // 消息发送返回event
            HandlerUtils.sendResult(event, ctx);
        }
    }
}
