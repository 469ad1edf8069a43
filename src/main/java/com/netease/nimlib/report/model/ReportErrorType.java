package com.netease.nimlib.report.model;

/**
 * The kind of error an API event is reported with.
 */
public enum ReportErrorType {
    kApiException
}
