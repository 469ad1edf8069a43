package com.netease.nimlib.report;

import java.util.Map;

/**
 * Hands QUIC path reports to the APM events.
 */
public final class ApmEventSink implements QuicPathReporter.EventSink {

    @Override
    public void record(String event, Map<String, Object> extra) {
        QuicPathReporter.reportEvent(event, extra);
    }
}
