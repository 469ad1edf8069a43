/*
 * A message's file that is an audio clip.
 */
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment extends FileAttachment {

    public AudioAttachment() {
    }

    public AudioAttachment(String json) {
        super(json);
    }
}
