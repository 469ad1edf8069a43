/*
 * Builds channel models from two wire forms. fromPacket reads a binary PushPacket keyed by integer
 * tags, and fromJson reads a JSONObject whose keys are the same tags written as decimal strings.
 * Both paths fill the same private fields. Both treat a missing validity tag 8 as valid, and both
 * keep the FOLLOW visitor mode when tag 16 is absent. The type is stored as its raw int and
 * converted on each read, and setters let callers change name, topic, custom, type, validity and
 * view mode after parsing.
 */
package com.netease.nimlib.qchat.model;

import android.text.TextUtils;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.qchat.enums.QChatChannelMode;
import com.netease.nimlib.sdk.qchat.enums.QChatChannelSyncMode;
import com.netease.nimlib.sdk.qchat.enums.QChatChannelType;
import com.netease.nimlib.sdk.qchat.enums.QChatVisitorMode;
import com.netease.nimlib.sdk.qchat.model.QChatChannel;

import org.json.JSONObject;

public class QChatChannelImpl implements QChatChannel {

    private long channelId;
    private long serverId;
    private String name;
    private String topic;
    private String custom;
    /**
     * fromPacket always overwrites this with packet.getInt(7). The default therefore only survives
     * when fromJson finds tag 7 empty or unparseable.
     */
    private int typeValue = QChatChannelType.MessageChannel.getValue();
    private boolean valid;
    private long createTime;
    private long updateTime;
    private String owner;
    private QChatChannelMode viewMode;
    /**
     * Boxed so that an absent tag 13 leaves null rather than 0. reorderWeight follows the same
     * rule for tag 15.
     */
    private Long categoryId;
    private QChatChannelSyncMode syncMode;
    private Long reorderWeight;
    /**
     * Kept when tag 16 is absent in either parser.
     */
    private QChatVisitorMode visitorMode = QChatVisitorMode.FOLLOW;

    /**
     * Returns null for a null packet. Tags 1, 2 and 4 to 12 are read without a presence check, so
     * absent tags get whatever PushPacket returns for them. Tags 13 to 16 are read only when
     * present.
     */
    public static QChatChannelImpl fromPacket(PushPacket packet) {
        if (packet == null) {
            return null;
        }
        QChatChannelImpl impl = new QChatChannelImpl();
        impl.channelId = packet.getLong(1);
        impl.serverId = packet.getLong(2);
        impl.name = packet.getString(4);
        impl.topic = packet.getString(5);
        impl.custom = packet.getString(6);
        impl.typeValue = packet.getInt(7);
        // An absent tag 8 means valid. A present tag is valid when non-zero, so 0 gives false and
        // 2 gives true.
        impl.valid = packet.has(8) ? packet.getInt(8) != 0 : true;
        impl.createTime = packet.getLong(9);
        impl.updateTime = packet.getLong(10);
        impl.owner = packet.getString(11);
        // Converted with no presence check, unlike syncMode below, which stays null when tag 14 is
        // absent.
        impl.viewMode = QChatChannelMode.typeOfValue(packet.getInt(12));
        if (packet.has(13)) {
            impl.categoryId = packet.getLong(13);
        }
        if (packet.has(14)) {
            impl.syncMode = QChatChannelSyncMode.typeOfValue(packet.getInt(14));
        }
        if (packet.has(15)) {
            impl.reorderWeight = packet.getLong(15);
        }
        if (packet.has(16)) {
            impl.visitorMode = QChatVisitorMode.typeOfValue(packet.getInt(16));
        }
        return impl;
    }

    @Override
    public Long getCategoryId() {
        return categoryId;
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getCustom() {
        return custom;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public Long getReorderWeight() {
        return reorderWeight;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    @Override
    public QChatChannelSyncMode getSyncMode() {
        return syncMode;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public QChatChannelType getType() {
        // The int is converted on every call, so a value stored by either parser or by setType
        // goes through QChatChannelType.typeOfValue here.
        return QChatChannelType.typeOfValue(typeValue);
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public QChatChannelMode getViewMode() {
        return viewMode;
    }

    @Override
    public QChatVisitorMode getVisitorMode() {
        return visitorMode;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setCustom(String custom) {
        this.custom = custom;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public void setType(QChatChannelType type) {
        // A null type is ignored and the previous type value is kept.
        if (type == null) {
            return;
        }
        this.typeValue = type.getValue();
    }

    @Override
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public void setViewMode(QChatChannelMode viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public String toString() {
    	// all fields only when debug logging is on, otherwise just the ids
    	if (Logger2.isDebugEnabled()) {
            return "QChatChannel{" +
                    "channelId=" + channelId +
                    ", serverId=" + serverId +
                    ", name='" + name + '\'' +
                    ", topic='" + topic + '\'' +
                    ", custom='" + custom + '\'' +
                    ", type=" + typeValue +
                    ", validFlag=" + valid +
                    ", createTime=" + createTime +
                    ", updateTime=" + updateTime +
                    ", owner='" + owner + '\'' +
                    ", viewMode=" + viewMode +
                    ", categoryId=" + categoryId +
                    ", syncMode=" + syncMode +
                    ", reorderWeight=" + reorderWeight +
                  	", visitorMode=" + visitorMode +
                    '}';
        }
        return "QChatChannel{channelId=" + channelId + ", serverId=" + serverId + '}';
    }

    /**
     * Each tag is parsed in its own try block, so one malformed field keeps its default while the
     * others still load. For example, tag 1 set to "abc" makes parseLong throw, channelId stays 0,
     * and serverId is still read. Numbers are read through optString, so both JSON numbers and
     * numeric strings parse. A null ob makes every block throw, and the method returns an
     * all-default channel.
     */
    public static QChatChannel fromJson(JSONObject ob) {
        QChatChannelImpl channel = new QChatChannelImpl();
        try {
            String tempStr = ob.optString(String.valueOf(1));
            // optString returns an empty string for an absent key, so isEmpty is the absence test
            // and the field keeps its default.
            if (!TextUtils.isEmpty(tempStr)) {
                channel.channelId = Long.parseLong(tempStr);
            }
        } catch (Exception e) {

        }

        try {
            String tempStr = ob.optString(String.valueOf(2));
            if (!TextUtils.isEmpty(tempStr)) {
                channel.serverId = Long.parseLong(tempStr);
            }
        } catch (Exception e) {

        }

        try {
            // With a non-null ob, string fields become empty rather than null when their key is
            // absent.
            channel.name = ob.optString(String.valueOf(4));
        } catch (Exception e) {

        }

        try {
            channel.topic = ob.optString(String.valueOf(5));
        } catch (Exception e) {

        }

        try {
            channel.custom = ob.optString(String.valueOf(6));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String tempStr = ob.optString(String.valueOf(7));
            if (!TextUtils.isEmpty(tempStr)) {
                channel.typeValue = Integer.parseInt(tempStr);
            }
        } catch (Exception e) {

        }

        try {
            String tempStr = ob.optString(String.valueOf(8));
            if (!TextUtils.isEmpty(tempStr)) {
                // Mirrors fromPacket: an empty tag 8 means valid, otherwise any non-zero value is
                // valid. A non-numeric value throws before the assignment, so valid stays false.
                channel.valid = Integer.parseInt(tempStr) != 0;
            } else {
                channel.valid = true;
            }
        } catch (Exception e) {

        }

        try {
            String tempStr = ob.optString(String.valueOf(9));
            if (!TextUtils.isEmpty(tempStr)) {
                channel.createTime = Long.parseLong(tempStr);
            }
        } catch (Exception e) {

        }

        try {
            String tempStr = ob.optString(String.valueOf(10));
            if (!TextUtils.isEmpty(tempStr)) {
                channel.updateTime = Long.parseLong(tempStr);
            }
        } catch (Exception e) {

        }

        try {
            channel.owner = ob.optString(String.valueOf(11));
        } catch (Exception e) {

        }

        try {
            String tempStr = ob.optString(String.valueOf(12));
            if (!TextUtils.isEmpty(tempStr)) {
                channel.viewMode = QChatChannelMode.typeOfValue(Integer.parseInt(tempStr));
            }
        } catch (Exception e) {

        }

        try {
            String tempStr = ob.optString(String.valueOf(13));
            if (!TextUtils.isEmpty(tempStr)) {
                channel.categoryId = Long.parseLong(tempStr);
            }
        } catch (Exception e) {

        }

        try {
            String tempStr = ob.optString(String.valueOf(14));
            if (!TextUtils.isEmpty(tempStr)) {
                channel.syncMode = QChatChannelSyncMode.typeOfValue(Integer.parseInt(tempStr));
            }
        } catch (Exception e) {

        }

        try {
            // getString throws when key 15 is missing, and the catch then leaves reorderWeight
            // null. An empty string also throws, this time in parseLong, with the same result.
            channel.reorderWeight = Long.parseLong(ob.getString(String.valueOf(15)));
        } catch (Exception e) {

        }

        try {
            String tempStr = ob.optString(String.valueOf(16));
            if (!TextUtils.isEmpty(tempStr)) {
                channel.visitorMode = QChatVisitorMode.typeOfValue(Integer.parseInt(tempStr));
            }
        } catch (Exception e) {

        }
        return channel;
    }
}
