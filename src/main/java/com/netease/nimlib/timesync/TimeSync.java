/*
 * The server's clock as the SDK knows it from the times the server sent over the link: whether it
 * is known yet, the server's time now, the latest sample, and an elapsed-realtime stamp turned
 * into the server's time. Unknown times are -1.
 */
package com.netease.nimlib.timesync;

public interface TimeSync {

    boolean isSynced();

    long getServerTime();

    SyncState getSyncState();

    long toServerTime(long elapsedRealtime);

    /**
     * The samples taken so far; the latest is null before the first.
     */
    interface SyncState {
        Sample getLatestSample();
    }

    /**
     * One server time against the local clocks: offset is the server's wall time minus the
     * device's, elapsedOffset the server's wall time minus elapsed realtime.
     */
    final class Sample {
        private final long offset;
        private final long elapsedOffset;

        public Sample(long offset, long elapsedOffset) {
            this.offset = offset;
            this.elapsedOffset = elapsedOffset;
        }

        public long getOffset() {
            return offset;
        }

        long getElapsedOffset() {
            return elapsedOffset;
        }
    }
}
