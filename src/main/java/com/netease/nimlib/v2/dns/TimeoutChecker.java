package com.netease.nimlib.v2.dns;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * Whether a failure was a timeout: the throwable or any of its causes.
 */
public final class TimeoutChecker {

    private TimeoutChecker() {
    }

    public static boolean isTimeout(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof SocketTimeoutException || t instanceof TimeoutException) {
                return true;
            }
        }
        return false;
    }
}
