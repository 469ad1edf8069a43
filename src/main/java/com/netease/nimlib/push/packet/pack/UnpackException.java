/*
 * A packet that cannot be read: too short, or not in the link protocol's form.
 */
package com.netease.nimlib.push.packet.pack;

public class UnpackException extends RuntimeException {

    public UnpackException(String message) {
        super(message);
    }
}
