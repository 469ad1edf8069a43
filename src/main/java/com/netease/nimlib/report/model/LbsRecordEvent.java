package com.netease.nimlib.report.model;

import java.util.Map;

/**
 * An address lookup (LBS) event as LbsRecordManager records it under nim_sdk_lbs_records.
 */
public abstract class LbsRecordEvent {

    /**
     * Adds the event's fields to base (which holds the common fields) and returns it.
     */
    public abstract Map<String, Object> toMap(Map<String, Object> base);

    public abstract long getPriority();
}
