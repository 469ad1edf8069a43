/*
 * Mutable settings for clearing locally stored messages: an anchor time, and whether the local
 * conversation is deleted as well. equals and hashCode both use exactly these two fields, so
 * instances with equal values compare and hash alike as long as neither is changed.
 */
package com.netease.nimlib.sdk.v2.message.params;

import java.util.Objects;

public class V2NIMClearLocalMessageParams {

    /**
     * 锚点时间
     */
    private long anchorTime;
    /**
     * 是否删除本地会话
     */
    private boolean deleteConversation;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        V2NIMClearLocalMessageParams that = (V2NIMClearLocalMessageParams) o;
        return anchorTime == that.anchorTime && deleteConversation == that.deleteConversation;
    }

    public long getAnchorTime() {
        return anchorTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(anchorTime, deleteConversation);
    }

    public boolean isDeleteConversation() {
        return deleteConversation;
    }


    /**
     * 是否合法
     *
     * @return boolean 合法
     */
    public boolean isValid() {
        // Only a negative anchor fails. The setter clamps negatives, so a failing value can come
        // only from the two-argument constructor, which stores its argument as given.
        return anchorTime >= 0;
    }

    /**
     * Example: setAnchorTime(-5) leaves anchorTime at 0, which keeps isValid true.
     */
    public void setAnchorTime(long anchorTime) {
        this.anchorTime = anchorTime;
        if (anchorTime < 0) {
            this.anchorTime = 0;
        }
    }

    public void setDeleteConversation(boolean deleteConversation) {
        this.deleteConversation = deleteConversation;
    }

    /**
     * 获取字符串形式的对象信息
     *
     */
    @Override
    public String toString() {
        return "V2NIMClearLocalMessageParams{" +
                "anchorTime=" + anchorTime +
                ", deleteConversation=" + deleteConversation +
                '}';
    }

    /*---------------------------- Constructor ----------------------------*/

    public V2NIMClearLocalMessageParams(){

    }

    /**
     * 构造V2NIMClearLocalMessageParams实例
     *
     * @param anchorTime          锚点时间
     * @param deleteConversation 是否删除本地会话
     *
     */
    public V2NIMClearLocalMessageParams(long anchorTime,
                                        boolean deleteConversation) {
        this.anchorTime = anchorTime;
        this.deleteConversation = deleteConversation;
    }
}
