/*
 * Writes link trouble to the debug log through one shared instance: a connect error with its
 * address, room id, login flag and cause, or a protocol timeout with its address and room id.
 */
package com.netease.nimlib.net.trace;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.lbs.LinkAddress;

/**
 * Traces link failures (connect errors, protocol timeouts) to the log.
 */
public class NetTraceManager {

    private static final NetTraceManager INSTANCE = new NetTraceManager();

    public static NetTraceManager getInstance() {
        return INSTANCE;
    }

    public void traceConnectException(LinkAddress link, String address, String roomId, Throwable cause, boolean loggedIn) {
        Logger2.debug("NetTraceManager", "connect exception " + address + " " + roomId + " " + loggedIn, cause);
    }

    public void traceProtocolTimeout(String address, String roomId) {
        Logger2.debug("NetTraceManager", "protocol timeout " + address + " " + roomId);
    }
}
