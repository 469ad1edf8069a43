/*
 * A message's attachment (image, file, notification...), carried as JSON.
 */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {

    /**
     * @param send true for the form sent to the server, false for the form kept locally
     */
    String toJson(boolean send);
}
