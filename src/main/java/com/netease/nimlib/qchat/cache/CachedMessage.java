/*
 * A message in the packet cache: its packet (13 uuid, 14 server id, 26 thread root uuid, 30
 * replied uuid) and the packets it refers to, filled in as they are found, and its latest quick
 * comment.
 */
package com.netease.nimlib.qchat.cache;

import android.text.TextUtils;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.qchat.model.QChatMessageCache;

public class CachedMessage implements QChatMessageCache {

    private PushPacket property;
    private PushPacket replyRefer;
    private PushPacket threadRefer;
    private PushPacket quickComment;

    public CachedMessage(PushPacket property, PushPacket replyRefer, PushPacket threadRefer, PushPacket quickComment) {
        this.property = property;
        this.replyRefer = replyRefer;
        this.threadRefer = threadRefer;
        this.quickComment = quickComment;
    }

    @Override
    public PushPacket getProperty() {
        return property;
    }

    public void setProperty(PushPacket property) {
        this.property = property;
    }

    @Override
    public PushPacket getReplyRefer() {
        return replyRefer;
    }

    @Override
    public PushPacket getThreadRefer() {
        return threadRefer;
    }

    @Override
    public PushPacket getQuickComment() {
        return quickComment;
    }

    public String getUuid() {
        return property == null ? null : property.getString(13);
    }

    public String getReplyReferUuid() {
        return property == null ? null : property.getString(30);
    }

    public String getThreadReferUuid() {
        return property == null ? null : property.getString(26);
    }

    public boolean isReplyReferMissing() {
        return !TextUtils.isEmpty(getReplyReferUuid()) && replyRefer == null;
    }

    public boolean isThreadReferMissing() {
        return !TextUtils.isEmpty(getThreadReferUuid()) && threadRefer == null;
    }

    /**
     * The refer (reply or thread root) with this uuid; null if neither has it.
     */
    public PushPacket findReferProperty(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        if (replyRefer != null && uuid.equals(replyRefer.getString(13))) {
            return replyRefer;
        }
        if (threadRefer != null && uuid.equals(threadRefer.getString(13))) {
            return threadRefer;
        }
        return null;
    }

    /**
     * Takes the packet as the replied message when it is the one this message replies to.
     */
    public boolean updateReplyRefer(PushPacket refer) {
        if (refer == null || TextUtils.isEmpty(getReplyReferUuid()) || !getReplyReferUuid().equals(refer.getString(13))) {
            return false;
        }
        replyRefer = refer;
        return true;
    }

    /**
     * Takes the packet as the thread's root when it is the root of this message's thread.
     */
    public boolean updateThreadRefer(PushPacket refer) {
        if (refer == null || TextUtils.isEmpty(getThreadReferUuid()) || !getThreadReferUuid().equals(refer.getString(13))) {
            return false;
        }
        threadRefer = refer;
        return true;
    }

    public void updateQuickComment(PushPacket comment) {
        quickComment = comment;
    }
}
