package com.netease.nimlib.report.extension;

import java.util.Map;

/**
 * One step reported with an event (a connect attempt, ...), as the map it is recorded with.
 */
public interface ReportExtension {

    Map<String, Object> toMap();
}
