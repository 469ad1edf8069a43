package com.netease.nimlib.sdk.v2.message.enums;

/**
 * Where the upload of a message's attachment stands.
 */
public enum V2NIMMessageAttachmentUploadState {
    V2NIM_MESSAGE_ATTACHMENT_UPLOAD_STATE_UNKNOWN,
    V2NIM_MESSAGE_ATTACHMENT_UPLOAD_STATE_SUCCEEDED,
    V2NIM_MESSAGE_ATTACHMENT_UPLOAD_STATE_FAILED,
    V2NIM_MESSAGE_ATTACHMENT_UPLOAD_STATE_UPLOADING
}
