/*
 * A message's file that is a video.
 */
package com.netease.nimlib.sdk.msg.attachment;

public class VideoAttachment extends FileAttachment {

    public VideoAttachment() {
    }

    public VideoAttachment(String json) {
        super(json);
    }
}
