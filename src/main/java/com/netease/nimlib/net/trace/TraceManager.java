/*
 * Records traces of link troubles (a broken link, a login that timed out) in the log.
 */
package com.netease.nimlib.net.trace;

import com.netease.nimlib.log.file.core.Logger2;

public final class TraceManager {

    private static final TraceManager instance = new TraceManager();

    public static TraceManager getInstance() {
        return instance;
    }

    public void traceConnectionBroken(String host, String linkAddress, String linkId, Throwable cause, boolean byServer) {
        Logger2.info("TraceManager", "connection broken: link " + linkId + " at " + linkAddress
                + (host == null ? "" : " host " + host) + ", by server " + byServer + ", " + cause);
    }

    public void traceAuthTimeout(String linkAddress, String linkId) {
        Logger2.info("TraceManager", "auth timeout: link " + linkId + " at " + linkAddress);
    }
}
