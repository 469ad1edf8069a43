/*
 * A QChat message as the SDK holds it. Packet tags: 1 server, 2 channel, 3 from account, 7 time,
 * 8 type, 9 content, 10 attachment JSON, 13 uuid, 14 server's message id (kept by the cache),
 * 16 status (0 normal, 1 deleted, 2 revoked), 26 thread root uuid, 30 replied message uuid.
 */
package com.netease.nimlib.qchat.model;

import android.text.TextUtils;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.QChatSession;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.qchat.model.QChatMessage;

import java.util.UUID;

/**
 * Holds either a message built here for sending or one read from a server packet; status is the
 * local send state, and serverStatus is the raw value of tag 16.
 */
public class QChatMessageImpl implements QChatMessage {

    private String uuid;
    private long serverId;
    private long channelId;
    private String fromAccount;
    private MsgTypeEnum msgType = MsgTypeEnum.text;
    private String content;
    private long time;
    private MsgAttachment attachment;
    /**
     * Defaults to success, so messages made by fromPacket count as delivered; only createSending
     * sets sending.
     */
    private MsgStatusEnum status = MsgStatusEnum.success;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    /**
     * Set from tag 16 or through setServerStatus; it has no getter here and is never written back
     * by toPacket.
     */
    private int serverStatus;
    /**
     * threadUuid and replyUuid are filled only by fromPacket; on a message from createSending they
     * stay null, so toPacket leaves out tags 26 and 30.
     */
    private String threadUuid;
    private String replyUuid;

    public static QChatMessageImpl createSending(long serverId, long channelId, MsgTypeEnum type, String content, MsgAttachment attachment) {
        QChatMessageImpl message = new QChatMessageImpl();
        // A random UUID with its dashes removed, which gives 32 hex characters; toPacket sends it
        // as tag 13.
        message.uuid = UUID.randomUUID().toString().replace("-", "");
        message.serverId = serverId;
        message.channelId = channelId;
        message.fromAccount = QChatSession.getInstance().getAccount();
        message.msgType = type;
        message.content = content;
        message.attachment = attachment;
        // The local clock; toPacket doesn't send time, so this value stays on this side.
        message.time = System.currentTimeMillis();
        message.status = MsgStatusEnum.sending;
        return message;
    }

    public static QChatMessageImpl fromPacket(PushPacket packet) {
        QChatMessageImpl message = new QChatMessageImpl();
        message.serverId = packet.getLong(1);
        message.channelId = packet.getLong(2);
        message.fromAccount = packet.getString(3);
        message.time = packet.getLong(7);
        message.msgType = MsgTypeEnum.typeOfValue(packet.getInteger(8));
        message.content = packet.getString(9);
        message.uuid = packet.getString(13);
        message.serverStatus = packet.getInteger(16);
        message.threadUuid = packet.getString(26);
        message.replyUuid = packet.getString(30);
        // The attachment is built only when tag 10 holds text, and parseAttachment picks the class
        // by the type that tag 8 just set.
        String attach = packet.getString(10);
        if (!TextUtils.isEmpty(attach)) {
            message.attachment = parseAttachment(message.msgType, attach);
        }
        return message;
    }

    /**
     * Only image, audio, video and file get an attachment; for any other type this returns null,
     * and the JSON of tag 10 is dropped.
     */
    private static MsgAttachment parseAttachment(MsgTypeEnum type, String json) {
        switch (type) {
            case image:
                return new ImageAttachment(json);
            case audio:
                return new AudioAttachment(json);
            case video:
                return new VideoAttachment(json);
            case file:
                return new FileAttachment(json);
            default:
                return null;
        }
    }

    /**
     * The packet a send carries: what this client sets (not the server's id, time or status).
     */
    public PushPacket toPacket() {
        // Tags 1, 2, 8 and 13 are always written, and the others only when set; the sender's
        // account, time and statuses are not sent.
        PushPacket packet = new PushPacket()
                .put(1, serverId)
                .put(2, channelId)
                .put(8, msgType.getValue())
                .put(13, uuid);
        if (content != null) {
            packet.put(9, content);
        }
        if (attachment != null) {
            packet.put(10, attachment.toJson(true));
        }
        if (threadUuid != null) {
            packet.put(26, threadUuid);
        }
        if (replyUuid != null) {
            packet.put(30, replyUuid);
        }
        return packet;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public void setServerStatus(int serverStatus) {
        this.serverStatus = serverStatus;
    }

    @Override
    public String toString() {
        // Content and attachment are left out of the log text.
        return "QChatMessageImpl{uuid=" + uuid + ", server=" + serverId + ", channel=" + channelId
                + ", from=" + fromAccount + ", type=" + msgType + ", status=" + status + "}";
    }
}
