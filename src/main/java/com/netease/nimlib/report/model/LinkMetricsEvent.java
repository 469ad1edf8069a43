/*
 * Holds one link metrics measurement. The constructor fixes what was measured, setters add who it
 * was for, and attachCurrentNetworkInfo samples the network at the moment it is called. toMap then
 * copies every field into a new map on each call.
 */
package com.netease.nimlib.report.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.nimlib.SdkConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One link metrics event (nim_sdk_link_metrics): what was measured (event, link, time,
 * duration, attributes as JSON) and on whose behalf (task, user, trace, mode, network).
 */
public class LinkMetricsEvent {

    private final String event;
    private final int linkType;
    private final long recordTime;
    private final long durationMs;
    private final String taskId;
    private final boolean background;
    private final String attr;
    private String userId;
    private String traceId;
    private boolean v2Mode;
    /**
     * Stays "unknown" unless attachCurrentNetworkInfo runs, so this value shows that the network
     * was never sampled.
     */
    private String networkType = "unknown";

    public LinkMetricsEvent(String event, int linkType, long recordTime, long durationMs, String taskId, boolean background, String attr) {
        this.event = event;
        this.linkType = linkType;
        this.recordTime = recordTime;
        this.durationMs = durationMs;
        this.taskId = taskId;
        this.background = background;
        this.attr = attr;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setV2Mode(boolean v2Mode) {
        this.v2Mode = v2Mode;
    }

    public long getRecordTime() {
        return recordTime;
    }

    /**
     * Takes the type of the network in use now ("none" without one).
     */
    public void attachCurrentNetworkInfo() {
        Context context = SdkConfig.getContext();
        // Each missing step falls through as null to the "none" result: no SDK context, no
        // ConnectivityManager, or no active network.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Lower-cased with Locale.US so the text does not depend on the device language, e.g.
        // "WIFI" becomes "wifi". A connected network with a null type name gives "null".
        networkType = info == null || !info.isConnected() ? "none" : String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("event", event);
        map.put("link_type", linkType);
        map.put("record_time", recordTime);
        map.put("duration", durationMs);
        map.put("task_id", taskId);
        map.put("background", background);
        map.put("attr", attr);
        // userId and traceId are put even when never set, as null values.
        map.put("user_id", userId);
        map.put("trace_id", traceId);
        map.put("v2", v2Mode);
        map.put("net_type", networkType);
        return map;
    }
}
