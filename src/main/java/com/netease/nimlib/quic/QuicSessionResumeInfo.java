/*
 * Holds the resume bytes for a QUIC session ticket together with the remote endpoint and timing
 * values. The byte array is copied on the way in and on every read, so no caller can change the
 * stored ticket. Creation, lifetime and expiry values are stored as given and are never checked
 * against the clock or each other.
 */
package com.netease.nimlib.quic;

/**
 * QUIC Session Ticket 恢复信息。
 *
 * 该类只负责承载复用数据，不负责持久化。
 */
public final class QuicSessionResumeInfo {

    private final byte[] resumeData;
    private final String remoteIp;
    private final int remotePort;
    private final long createdAtUnixSec;
    private final long lifetimeSec;
    private final long expiresAtUnixSec;
    private final boolean hasExpiration;

    public QuicSessionResumeInfo(byte[] resumeData,
                                 String remoteIp,
                                 int remotePort,
                                 long createdAtUnixSec,
                                 long lifetimeSec,
                                 long expiresAtUnixSec,
                                 boolean hasExpiration) {
        // Copied so later changes to the caller's array cannot alter the stored ticket.
        this.resumeData = copy(resumeData);
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        this.createdAtUnixSec = createdAtUnixSec;
        this.lifetimeSec = lifetimeSec;
        this.expiresAtUnixSec = expiresAtUnixSec;
        this.hasExpiration = hasExpiration;
    }

    /**
     * Each call returns a new copy, so repeated reads allocate and changes to the result are not
     * kept.
     */
    public byte[] getResumeData() {
        return copy(resumeData);
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public long getCreatedAtUnixSec() {
        return createdAtUnixSec;
    }

    public long getLifetimeSec() {
        return lifetimeSec;
    }

    public long getExpiresAtUnixSec() {
        return expiresAtUnixSec;
    }

    public boolean hasExpiration() {
        return hasExpiration;
    }

    /**
     * Reads the field directly without copying; both null and zero-length data count as empty.
     */
    public boolean isEmpty() {
        return resumeData == null || resumeData.length == 0;
    }

    /**
     * Null stays null instead of becoming an empty array.
     */
    private static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }
}
