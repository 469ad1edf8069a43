package com.netease.nimlib.report.model;

import java.util.Map;

/**
 * One built report (the filters take it or the raw parameter map it was built from).
 */
public class ReportEntry {

    private final Map<String, Object> params;

    public ReportEntry(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
