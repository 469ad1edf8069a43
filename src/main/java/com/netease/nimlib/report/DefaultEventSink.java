package com.netease.nimlib.report;

import com.netease.nimlib.apm.event.ApmEventManager;
import com.netease.nimlib.report.model.LinkMetricsEvent;

/**
 * Hands link metrics events to the APM events (the time they were recorded is in the map).
 */
public final class DefaultEventSink implements LinkMetricsReporter.EventSink {

    @Override
    public void record(String eventName, LinkMetricsEvent event) {
        ApmEventManager.getInstance().recordEvent(eventName, event.toMap(), 0L);
    }
}
