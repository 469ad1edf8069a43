/*
 * What stopping a message's AI stream does to the message.
 */
package com.netease.nimlib.sdk.msg.enums;

public enum NIMMessageAIStreamStopOpType {
    NIM_MESSAGE_AI_STREAM_STOP_OP_UPDATE
}
