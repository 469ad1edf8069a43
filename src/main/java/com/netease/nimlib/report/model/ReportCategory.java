/*
 * Report categories: the kinds of storage failure the file log reports, also the category
 * ReportThrottle keys its reports by.
 */
package com.netease.nimlib.report.model;

public enum ReportCategory {
    kStorageUnavailable,
    kCreateDirectory,
    kCreate,
    kMove,
    kWrite;

    /**
     * The code reports and their throttle keys carry for the category.
     */
    public int getValue() {
        return ordinal();
    }
}
