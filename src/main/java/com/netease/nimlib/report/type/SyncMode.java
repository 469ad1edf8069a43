/*
 * Maps the two sync modes to the integer codes 0 and 1, and back again; both lookups scan values()
 * and return null when no code matches.
 */
package com.netease.nimlib.report.type;

import com.netease.nimlib.log.file.core.Logger2;

public enum SyncMode {

    K_SYNC(0),
    K_ASYNC(1);

    private int value;

    private SyncMode(int value) {
        this.value = value;
    }

    /**
     * Parses a decimal string, so "1" gives K_ASYNC; null or unparsable input throws inside the
     * try, is logged, and like an unmatched number yields null.
     */
    public static SyncMode valueOfStringInt(String result) {
        try {
            int intValue = Integer.parseInt(result);
            for (SyncMode syncMode : values()) {
                if (syncMode.getValue() == intValue) {
                    return syncMode;
                }
            }
        } catch (Throwable throwable) {
            Logger2.logError("EMApiTraceAction.valueOfStringInt" + throwable);
        }
        return null;
    }

    public int getValue() {
        return value;
    }

    public static SyncMode valueOf(int value) {
        for (SyncMode syncMode : values()) {
            if (syncMode.getValue() == value) {
                return syncMode;
            }
        }
        return null;
    }
}
