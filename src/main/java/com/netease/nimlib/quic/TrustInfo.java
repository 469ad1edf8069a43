package com.netease.nimlib.quic;

/**
 * How a QUIC link checks its server, as reports describe it.
 */
public interface TrustInfo {

    boolean isPeerVerified();

    boolean isTrusted();

    String getSourceName();
}
