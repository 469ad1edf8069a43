/*
 * A model of an invite/apply record, filled here through fromPacket. That method copies each
 * present tag from 1 to 10 into its field, then passes the record to
 * QChatInviteApplyRecordDataImpl.parseRecordData to decode the dataJson string into the typed data
 * object. Fields whose tags are absent keep Java defaults: null for strings and enums, and 0 for
 * longs.
 */
package com.netease.nimlib.qchat.model;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.qchat.enums.QChatInviteApplyRecordStatus;
import com.netease.nimlib.sdk.qchat.enums.QChatInviteApplyRecordType;
import com.netease.nimlib.sdk.qchat.model.QChatInviteApplyRecord;
import com.netease.nimlib.sdk.qchat.model.inviteapplyrecord.QChatInviteApplyRecordData;

public class QChatInviteApplyRecordImpl implements QChatInviteApplyRecord {

    /**
     * Derived from dataJson by fromPacket. It is null when dataJson is null or empty.
     */
    private QChatInviteApplyRecordData data;
    private long recordId;
    private String accid;
    private QChatInviteApplyRecordType type;
    private long serverId;
    private QChatInviteApplyRecordStatus status;
    private long requestId;
    private long createTime;
    private long updateTime;
    private long expireTime;
    /**
     * Raw JSON from tag 9, kept so that parseRecordData can read it through getDataJson.
     */
    private String dataJson;

    @Override
    public QChatInviteApplyRecordData getData() {
        return data;
    }

    public String getDataJson() {
        return dataJson;
    }

    @Override
    public long getRecordId() {
        return recordId;
    }

    @Override
    public String getAccid() {
        return accid;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public long getRequestId() {
        return requestId;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    @Override
    public QChatInviteApplyRecordStatus getStatus() {
        return status;
    }

    @Override
    public QChatInviteApplyRecordType getType() {
        return type;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        return "QChatInviteApplyHistoryRecord{" +
                "accid='" + accid + '\'' +
                ", type=" + type +
                ", serverId=" + serverId +
                ", status=" + status +
                ", requestId=" + requestId +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", expireTime=" + expireTime +
                ", data='" + data + '\'' +
                ", recordId=" + recordId +
                '}';
    }

    /**
     * There is no null check on the packet. Every tag is guarded by has, so a packet carrying only
     * some tags still yields a record.
     */
    public static QChatInviteApplyRecordImpl fromPacket(PushPacket packet) {

        QChatInviteApplyRecordImpl impl = new QChatInviteApplyRecordImpl();
        if (packet.has(1)) {
            impl.accid = packet.getString(1);
        }
        if (packet.has(2)) {
            impl.type = QChatInviteApplyRecordType.typeOfValue(packet.getInt(2));
        }
        if (packet.has(3)) {
            impl.serverId = packet.getLong(3);
        }
        if (packet.has(4)) {
            impl.status = QChatInviteApplyRecordStatus.typeOfValue(packet.getInt(4));
        }
        if (packet.has(5)) {
            impl.requestId = packet.getLong(5);
        }
        if (packet.has(6)) {
            impl.createTime = packet.getLong(6);
        }
        if (packet.has(7)) {
            impl.updateTime = packet.getLong(7);
        }
        if (packet.has(8)) {
            impl.expireTime = packet.getLong(8);
        }
        if (packet.has(9)) {
            impl.dataJson = packet.getString(9);
        }
        if (packet.has(10)) {
            impl.recordId = packet.getLong(10);
        }
        // Must run after tag 9 is stored, because parseRecordData reads dataJson from this object.
        // An absent or empty string leaves data null.
        impl.data = QChatInviteApplyRecordDataImpl.parseRecordData(impl);
        return impl;
    }
}
