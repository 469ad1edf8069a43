/*
 * Observers of QChat: each method registers (or, with false, removes) an observer under
 * "QChatServiceObserver/<method>", the key QChatObserverNotifier tells.
 */
package com.netease.nimlib.sdk.qchat;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.qchat.event.QChatKickedOutEvent;
import com.netease.nimlib.sdk.qchat.event.QChatStatusChangeEvent;
import com.netease.nimlib.sdk.qchat.model.QChatMessage;

import java.util.List;

public interface QChatServiceObserver {
    /**
     * Each event holds one StatusCode.
     */
    void observeStatusChange(Observer<QChatStatusChangeEvent> observer, boolean register);

    void observeKickedOut(Observer<QChatKickedOutEvent> observer, boolean register);

    /**
     * Received messages arrive as a list, so one call can deliver several at once.
     */
    void observeReceiveMessage(Observer<List<QChatMessage>> observer, boolean register);

    /**
     * Gets one message per call; read its getStatus and getAttachStatus for the state it is in
     * now.
     */
    void observeMessageStatusChange(Observer<QChatMessage> observer, boolean register);

    /**
     * Progress of one attachment per call, as an AttachmentProgress.
     */
    void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register);
}
