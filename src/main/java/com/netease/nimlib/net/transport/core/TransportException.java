package com.netease.nimlib.net.transport.core;

import java.io.IOException;

/**
 * A connection that could not be opened or broke.
 */
public class TransportException extends IOException {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
