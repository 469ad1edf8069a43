package com.netease.nimlib.quic;

/**
 * QUIC Session Ticket 复用 outcome 信号。
 */
public enum ResumeOutcome {

    UNKNOWN(-1),

    /** 连接失败 */
    FAIL(0),

    /** 新建并成功建连 */
    SUCCESS(1),

    /** 复用 Session Ticket 并成功建连 */
    RESUMED_OK(2),

    /** 复用 Session Ticket 失败 */
    RESUMED_FAIL(3);

    private final int value;

    ResumeOutcome(int value) {
        this.value = value;
    }

    /**
     * Linear scan over all constants. Unmatched values return UNKNOWN rather than throwing.
     */
    public static ResumeOutcome fromValue(int value) {
        for (ResumeOutcome type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }
}
