package com.netease.nimlib.report.extension;

import java.util.HashMap;
import java.util.Map;

/**
 * One connect attempt of a dual-stack event: the family and address tried, how long it took, and
 * how it ended (state and code, with the error's text on a failure).
 */
public class DualStackEventExtension implements ReportExtension {

    private String family;
    private String target;
    private long duration;
    private int code;
    private int state;
    private String message;

    public void setFamily(String family) {
        this.family = family;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("family", family);
        map.put("target", target);
        map.put("duration", duration);
        map.put("code", code);
        map.put("state", state);
        if (message != null) {
            map.put("message", message);
        }
        return map;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
