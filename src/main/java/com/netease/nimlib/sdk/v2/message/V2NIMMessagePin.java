/*
 * A pinned message as the V2 API hands it.
 */
package com.netease.nimlib.sdk.v2.message;

public interface V2NIMMessagePin {

    V2NIMMessageRefer getMessageRefer();

    String getOperatorId();

    String getServerExtension();

    long getCreateTime();

    long getUpdateTime();
}
