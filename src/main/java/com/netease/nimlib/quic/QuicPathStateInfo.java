/*
 * Immutable snapshot of a QUIC path: its state, the reason for it, a probe count and a timeout in
 * milliseconds. The constructor stores the values as given and does not check state or reason
 * against the constants.
 */
package com.netease.nimlib.quic;

public final class QuicPathStateInfo {

    /**
     * Values a caller may compare with getState; the class never assigns them itself.
     */
    public static final int STATE_ACTIVE = 0;
    public static final int STATE_PROBING = 1;
    public static final int STATE_FAILED = 2;

    /**
     * Values a caller may compare with getReason; unrecognised codes pass through unchanged.
     */
    public static final int REASON_UNKNOWN = 0;
    public static final int REASON_NETWORK_CHANGE_HINT = 1;
    public static final int REASON_RETRANSMISSION = 2;
    public static final int REASON_UDP_SEND_FAILED = 3;
    public static final int REASON_PACKET_ACCEPTED = 4;
    public static final int REASON_TIMEOUT = 5;

    private final int state;
    private final int reason;
    private final long probeCount;
    private final int timeoutMs;

    public QuicPathStateInfo(int state,
                             int reason,
                             long probeCount,
                             int timeoutMs) {
        this.state = state;
        this.reason = reason;
        this.probeCount = probeCount;
        this.timeoutMs = timeoutMs;
    }

    public int getState() {
        return state;
    }

    public int getReason() {
        return reason;
    }

    public long getProbeCount() {
        return probeCount;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }
}
