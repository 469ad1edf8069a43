/*
 * Accept-or-reject test for a metric, given as either its parameter map or a ReportMetric.
 */
package com.netease.nimlib.report.filter;

import com.netease.nimlib.report.model.ReportMetric;

import java.util.Map;

public interface MetricFilter {

    boolean accept(Map<String, Object> paramsMap);

    boolean accept(ReportMetric metric);
}
