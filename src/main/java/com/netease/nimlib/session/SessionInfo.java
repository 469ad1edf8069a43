/*
 * A conversation in the recent list, as the SDK keeps it. The extension is held as JSON text.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import java.util.Map;
import org.json.JSONObject;

/**
 * A plain holder behind the RecentContact interface: each setter stores its value as given, with
 * no range or null check.
 */
public class SessionInfo implements RecentContact {

    private String contactId;
    private String fromAccount;
    private String recentMessageId;
    /**
     * Any int is accepted, negatives included; nothing here keeps the count at or above zero.
     */
    private int unreadCount;
    private MsgStatusEnum msgStatus;
    private SessionTypeEnum sessionType;
    private String content;
    private long time;
    private long tag;
    private int typeOfMsg;
    private String attachStr;
    /**
     * setExtension and setExtensionStr both write this field, so whichever was called last wins;
     * getExtensionStr hands the text out as it is, without parsing.
     */
    private String extensionStr;
    private long updateTime;
    private long createTime;
    private long sortOrder;
    /**
     * Read by both isNewCreate and isNewSession, which always return the same value; setNewCreate
     * is the only way to change it.
     */
    private boolean newCreate;

    /**
     * Keeps the map as JSON text; null clears it.
     */
    public void setExtension(Map<String, Object> extension) {
        // The map is wrapped in a JSONObject and turned to text, so a map holding key "a" with
        // value 1 is kept as {"a":1}; a null map leaves the text null rather than an empty object.
        this.extensionStr = extension == null ? null : new JSONObject(extension).toString();
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    @Override
    public String getRecentMessageId() {
        return recentMessageId;
    }

    public void setRecentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getTime() {
        return time;
    }

    /**
     * The message time; stored apart from createTime and updateTime, and no setter keeps the three
     * in step with each other.
     */
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    @Override
    public int getTypeOfMsg() {
        return typeOfMsg;
    }

    public void setTypeOfMsg(int typeOfMsg) {
        this.typeOfMsg = typeOfMsg;
    }

    @Override
    public String getAttachStr() {
        return attachStr;
    }

    public void setAttachStr(String attachStr) {
        this.attachStr = attachStr;
    }

    @Override
    public String getExtensionStr() {
        return extensionStr;
    }

    /**
     * Takes the text without checking that it is JSON, so text that is not JSON is stored and
     * returned just the same.
     */
    public void setExtensionStr(String extensionStr) {
        this.extensionStr = extensionStr;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long getSortOrder() {
        return sortOrder;
    }

    /**
     * Stored as given; nothing in this class orders sessions by it.
     */
    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean isNewCreate() {
        return newCreate;
    }

    /**
     * The session was made by the message that changed it.
     */
    public boolean isNewSession() {
        // Same flag as isNewCreate, under a second name; changing one changes both.
        return newCreate;
    }

    public void setNewCreate(boolean newCreate) {
        this.newCreate = newCreate;
    }
}
