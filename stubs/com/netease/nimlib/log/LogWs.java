/*
 * Stands in for the SDK's debug log stream, which sends each log line over a WebSocket to a
 * developer's log console. No console connects here, so the lines are not sent anywhere.
 */
package com.netease.nimlib.log;

public final class LogWs {

    private LogWs() {
    }

    public static void sendLog(int level, String line) {
    }
}
