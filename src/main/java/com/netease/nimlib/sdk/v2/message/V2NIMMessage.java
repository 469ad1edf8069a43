package com.netease.nimlib.sdk.v2.message;

/**
 * A V2 message, as the topic pages hand it out.
 */
public interface V2NIMMessage {
    String getMessageClientId();

    long getCreateTime();
}
