package com.netease.nimlib.report.model;

/**
 * The outcome an API event is reported with.
 */
public enum ReportResult {
    kFailed
}
