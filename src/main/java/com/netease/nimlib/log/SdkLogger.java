/*
 * Log lines of the SDK's packet traffic.
 */
package com.netease.nimlib.log;

import com.netease.nimlib.log.file.core.Logger2;

import java.util.List;

/**
 * Writes packet-traffic lines through Logger2 at debug level, all under the tag "SdkLogger".
 */
public final class SdkLogger {

    private SdkLogger() {
    }

    public static void logLine(String line) {
        Logger2.debug("SdkLogger", line);
    }

    public static void logPacket(int length, short serialId, String type, List<?> data) {
        // For example, length 12, serialId 3 and type "send" give "send sn=3 length=12 " followed
        // by the list's toString, such as "[a, b]".
        Logger2.debug("SdkLogger", type + " sn=" + serialId + " length=" + length + " " + data);
    }

    public static void logTag(String tag) {
        Logger2.debug("SdkLogger", "from " + tag);
    }
}
