package com.netease.nimlib.net.channel.core;

/**
 * A channel operation that failed, with what made it fail.
 */
public class ChannelException extends RuntimeException {

    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
