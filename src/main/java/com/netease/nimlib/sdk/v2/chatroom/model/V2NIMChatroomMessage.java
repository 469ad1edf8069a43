package com.netease.nimlib.sdk.v2.chatroom.model;

import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageAttachmentUploadState;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;

/**
 * A chat-room message, as chat-room listeners receive it, with where its sending and its
 * attachment's upload stand.
 */
public class V2NIMChatroomMessage {
    protected V2NIMMessageSendingState sendingState = V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_UNKNOWN;
    protected V2NIMMessageAttachmentUploadState attachmentUploadState = V2NIMMessageAttachmentUploadState.V2NIM_MESSAGE_ATTACHMENT_UPLOAD_STATE_UNKNOWN;

    public V2NIMMessageSendingState getSendingState() {
        return sendingState;
    }

    public V2NIMMessageAttachmentUploadState getAttachmentUploadState() {
        return attachmentUploadState;
    }
}
