/*
 * A cached QChat message as its packet, with the packets of the message it replies to, of its
 * thread's root, and of its quick comments.
 */
package com.netease.nimlib.sdk.qchat.model;

import com.netease.nimlib.push.packet.pack.PushPacket;

public interface QChatMessageCache {
    PushPacket getProperty();

    PushPacket getReplyRefer();

    PushPacket getThreadRefer();

    PushPacket getQuickComment();
}
