package com.netease.nimlib.report;

import com.netease.nimlib.apm.event.ApmEventManager;
import com.netease.nimlib.report.extension.ReportExtension;

/**
 * Reports the steps of an event: each extension is recorded in the APM events under the event's
 * name.
 */
public final class EventReporter {

    public static void reportExtension(EventReporter reporter, Object event, ReportExtension extension) {
        ApmEventManager.getInstance().recordEvent(String.valueOf(event), extension.toMap(), 0L);
    }
}
