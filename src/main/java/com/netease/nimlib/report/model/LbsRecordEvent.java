/*
 * An event of the address-lookup report (nim_sdk_lbs_records): its fields as a map, and the
 * priority it is recorded with.
 */
package com.netease.nimlib.report.model;

import java.util.Map;

public abstract class LbsRecordEvent {

    /**
     * Puts the event's fields into base and returns it.
     */
    public abstract Map<String, Object> toMap(Map<String, Object> base);

    public long getPriority() {
        return 0L;
    }
}
