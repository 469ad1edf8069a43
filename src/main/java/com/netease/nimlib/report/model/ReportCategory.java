/*
 * Kinds of storage failure the file log reports.
 */
package com.netease.nimlib.report.model;

public enum ReportCategory {
    kStorageUnavailable,
    kCreateDirectory,
    kCreate,
    kMove,
    kWrite
}
