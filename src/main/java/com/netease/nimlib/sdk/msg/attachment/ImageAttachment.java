/*
 * A message's file that is an image.
 */
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends FileAttachment {

    public ImageAttachment() {
    }

    public ImageAttachment(String json) {
        super(json);
    }
}
