/*
 * Gathers one dual-stack connect event through setters and turns it into a flat map for recording.
 * Each connect attempt is appended as a DualStackEventExtension with addExtension, which needs
 * setExtension to have installed a modifiable list first. toMap copies the plain fields under
 * snake_case keys and packs the attempts into one JSON text. addExtension and toMap share the
 * instance's lock, so an attempt added during a build waits for it. The succeeded and failed
 * addresses and the failure's cause are held for callers to read back and never enter the map.
 */
package com.netease.nimlib.report.model;

import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.report.extension.DualStackEventExtension;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One dual-stack link event (recorded under EVENT_KEY): the DNS answer and families the connect
 * started from, one extension per attempt, and which address it ended on.
 */
public class DualStackEventModel {

    /**
     * The key the event is recorded under, kept apart from the map that toMap builds.
     */
    public static final String EVENT_KEY = "nim_sdk_dual_stack";

    private List<DualStackEventExtension> extension;
    private boolean ntpTime;
    private long startTime;
    private String userId;
    private String traceId;
    private String firstFamily;
    private String preferredFamily;
    private int linkType;
    private String dnsResult;
    /**
     * Boxed so that "not set" differs from 0: until setBizType runs it stays null, and toMap then
     * leaves "biz_type" out.
     */
    private Integer bizType;
    private String host;
    private boolean success;
    private String successFamily;
    private LinkAddress succeedLinkAddress;
    private LinkAddress failedLinkAddress;
    private Throwable failedCause;

    public List<DualStackEventExtension> getExtension() {
        return extension;
    }

    public void setExtension(List<DualStackEventExtension> extension) {
        this.extension = extension;
    }

    /**
     * Precondition: extension is a non-null, modifiable list. Without a setExtension call, or
     * after setExtension(null), this throws NullPointerException.
     */
    public synchronized void addExtension(DualStackEventExtension ext) {
        extension.add(ext);
    }

    public void setNtpTime(boolean ntpTime) {
        this.ntpTime = ntpTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setFirstFamily(String firstFamily) {
        this.firstFamily = firstFamily;
    }

    public void setPreferredFamily(String preferredFamily) {
        this.preferredFamily = preferredFamily;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setDnsResult(String dnsResult) {
        this.dnsResult = dnsResult;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setSuccessFamily(String successFamily) {
        this.successFamily = successFamily;
    }

    public LinkAddress getSucceedLinkAddress() {
        return succeedLinkAddress;
    }

    public void setSucceedLinkAddress(LinkAddress succeedLinkAddress) {
        this.succeedLinkAddress = succeedLinkAddress;
    }

    public LinkAddress getFailedLinkAddress() {
        return failedLinkAddress;
    }

    public void setFailedLinkAddress(LinkAddress failedLinkAddress, Throwable cause) {
        this.failedLinkAddress = failedLinkAddress;
        this.failedCause = cause;
    }

    public Throwable getFailedCause() {
        return failedCause;
    }

    /**
     * With two attempts added, "extension" holds text like "[{...},{...}]", one object per attempt
     * in list order; with no list it is "[]". Unset string fields are still put, as null values.
     */
    public synchronized Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("ntp", ntpTime);
        map.put("start_time", startTime);
        map.put("user_id", userId);
        map.put("trace_id", traceId);
        map.put("first_family", firstFamily);
        map.put("preferred_family", preferredFamily);
        map.put("link_type", linkType);
        map.put("dns_result", dnsResult);
        if (bizType != null) {
            map.put("biz_type", bizType);
        }
        map.put("host", host);
        map.put("success", success);
        map.put("success_family", successFamily);
        JSONArray extensions = new JSONArray();
        if (extension != null) {
            for (DualStackEventExtension ext : extension) {
                extensions.put(new JSONObject(ext.toMap()));
            }
        }
        map.put("extension", extensions.toString());
        return map;
    }

    @Override
    public String toString() {
        return "DualStackEventModel" + toMap();
    }
}
