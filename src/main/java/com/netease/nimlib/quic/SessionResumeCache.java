/*
 * Holds one process-wide QuicSessionResumeInfo slot shared by every caller through getInstance.
 * The AtomicReference makes a value set on one thread visible to readers on others, and each set
 * replaces the previous value whole.
 */
package com.netease.nimlib.quic;

import java.util.concurrent.atomic.AtomicReference;

public final class SessionResumeCache {

    private static final SessionResumeCache INSTANCE = new SessionResumeCache();

    private final AtomicReference<QuicSessionResumeInfo> resumeInfo =
            new AtomicReference<QuicSessionResumeInfo>();

    public static SessionResumeCache getInstance() {
        return INSTANCE;
    }

    public QuicSessionResumeInfo getResumeInfo() {
        return resumeInfo.get();
    }

    /**
     * Last write wins, with no keying by remote address; passing null clears the slot.
     */
    public void setResumeInfo(QuicSessionResumeInfo info) {
        resumeInfo.set(info);
    }
}
