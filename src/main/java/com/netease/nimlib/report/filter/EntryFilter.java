/*
 * Decides whether a report entry, given as a parameter map or an object, is accepted.
 */
package com.netease.nimlib.report.filter;

import com.netease.nimlib.report.model.ReportEntry;

import java.util.Map;

public interface EntryFilter {

    boolean accept(Map<String, Object> paramsMap);

    boolean accept(ReportEntry reportEntry);
}
