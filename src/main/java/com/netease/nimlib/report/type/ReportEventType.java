/*
 * Maps event kinds to integer codes that are not contiguous, so codes 2 and 3 have no constant.
 */
package com.netease.nimlib.report.type;

public enum ReportEventType {

    kUncaughtException(0), // 未捕获异常
    kNullPoint(1), // 空指针
    kOfflineSendRecovery(4);

    private int value;

    private ReportEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over values(); an unassigned code such as 2 returns null.
     */
    public static ReportEventType valueOf(int value) {
        for (ReportEventType reportEventType : values()) {
            if (reportEventType.getValue() == value) {
                return reportEventType;
            }
        }
        return null;
    }
}
