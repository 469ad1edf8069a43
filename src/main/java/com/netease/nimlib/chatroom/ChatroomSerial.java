package com.netease.nimlib.chatroom;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serial numbers of the requests sent on chat-room links.
 */
public final class ChatroomSerial {

    private static final AtomicInteger SERIAL = new AtomicInteger();

    private ChatroomSerial() {
    }

    public static short next() {
        return (short) SERIAL.incrementAndGet();
    }
}
