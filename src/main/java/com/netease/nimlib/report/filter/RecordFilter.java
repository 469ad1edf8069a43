/*
 * Accept-or-reject test for a record, given as either its parameter map or a ReportRecord.
 */
package com.netease.nimlib.report.filter;

import com.netease.nimlib.report.model.ReportRecord;

import java.util.Map;

public interface RecordFilter {

    boolean accept(Map<String, Object> paramsMap);

    boolean accept(ReportRecord reportEntry);
}
