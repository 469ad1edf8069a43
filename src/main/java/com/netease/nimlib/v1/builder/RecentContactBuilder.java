/*
 * Deprecated fluent builder that collects recent-contact fields and turns them into a SessionInfo,
 * the concrete RecentContact. Most setters simply overwrite one field, but three groups follow
 * rules that build() relies on. Attachment setters raise a flag so that an explicit null can be
 * told apart from never set. The two extension forms clear each other. msgType and typeOfMsg share
 * one int field.
 */
package com.netease.nimlib.v1.builder;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.session.SessionInfo;

import java.util.Map;

@Deprecated
public final class RecentContactBuilder {

    private String attachStr;
    private String contactId;
    private String content;
    private long createTime;
    private Map<String, Object> extension;
    private String extensionStr;
    private String fromAccount;
    /**
     * True once either attachment setter runs, even with null. build() calls setAttachStr only
     * when it is true, so an untouched builder leaves the attachment alone.
     */
    private boolean hasAttachStr;
    private MsgStatusEnum msgStatus;
    private boolean newCreate;
    private String recentMessageId;
    private SessionTypeEnum sessionType;
    private long sortOrder;
    private long tag;
    private long time;
    private int typeOfMsg;
    private int unreadCount;
    private long updateTime;

    public static RecentContactBuilder builder() {
        return new RecentContactBuilder();
    }

    private RecentContactBuilder() {
    }

    public RecentContactBuilder attachment(MsgAttachment attachment) {
        // A null attachment still marks the attachment as set, so build() passes null on. A
        // non-null attachment is serialized with toJson(false).
        attachStr = attachment == null ? null : attachment.toJson(false);
        hasAttachStr = true;
        return this;
    }

    public RecentContactBuilder attachStr(String attachStr) {
        this.attachStr = attachStr;
        hasAttachStr = true;
        return this;
    }

    public RecentContact build() {
        // Values are copied in this order. Fields never set go in as 0, false or null.
        SessionInfo rc = new SessionInfo();
        rc.setContactId(contactId);
        rc.setFromAccount(fromAccount);
        rc.setRecentMessageId(recentMessageId);
        rc.setUnreadCount(unreadCount);
        rc.setMsgStatus(msgStatus);
        rc.setSessionType(sessionType);
        rc.setContent(content);
        rc.setTime(time);
        rc.setTag(tag);
        rc.setTypeOfMsg(typeOfMsg);
        if (hasAttachStr) {
            rc.setAttachStr(attachStr);
        }
        // extensionStr is checked first. Because the two setters clear each other, at most one is
        // non-null here. When neither is set, no extension setter is called.
        if (extensionStr != null) {
            rc.setExtensionStr(extensionStr);
        } else if (extension != null) {
            rc.setExtension(extension);
        }
        rc.setUpdateTime(updateTime);
        rc.setCreateTime(createTime);
        rc.setSortOrder(sortOrder);
        rc.setNewCreate(newCreate);
        return rc;
    }

    public RecentContactBuilder contactId(String contactId) {
        this.contactId = contactId;
        return this;
    }

    public RecentContactBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RecentContactBuilder createTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public RecentContactBuilder extension(Map<String, Object> extension) {
        this.extension = extension;
        // Clearing the string form makes the last extension call win. For example,
        // extensionStr("a") then extension(map) builds with the map.
        this.extensionStr = null;
        return this;
    }

    public RecentContactBuilder extensionStr(String extensionStr) {
        this.extensionStr = extensionStr;
        this.extension = null;
        return this;
    }

    public RecentContactBuilder fromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
        return this;
    }

    public RecentContactBuilder msgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
        return this;
    }

    /**
     * A null type leaves typeOfMsg unchanged. Because this and typeOfMsg(int) write the same
     * field, the later call decides the value.
     */
    public RecentContactBuilder msgType(MsgTypeEnum msgType) {
        if (msgType != null) {
            typeOfMsg = msgType.getValue();
        }
        return this;
    }

    public RecentContactBuilder newCreate(boolean newCreate) {
        this.newCreate = newCreate;
        return this;
    }

    public RecentContactBuilder recentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
        return this;
    }

    public RecentContactBuilder sessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public RecentContactBuilder sortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public RecentContactBuilder tag(long tag) {
        this.tag = tag;
        return this;
    }

    public RecentContactBuilder time(long time) {
        this.time = time;
        return this;
    }

    public RecentContactBuilder typeOfMsg(int typeOfMsg) {
        this.typeOfMsg = typeOfMsg;
        return this;
    }

    public RecentContactBuilder unreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        return this;
    }

    public RecentContactBuilder updateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }
}
