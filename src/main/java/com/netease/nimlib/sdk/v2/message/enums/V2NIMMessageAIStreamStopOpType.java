/*
 * What stopping a message's AI stream does to the message (V2 API).
 */
package com.netease.nimlib.sdk.v2.message.enums;

public enum V2NIMMessageAIStreamStopOpType {
    V2NIM_MESSAGE_AI_STREAM_STOP_OP_UPDATE
}
