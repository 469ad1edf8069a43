/*
 * Holds the server's clock of the IM link: each server time the link answers with is taken as a
 * sample at the middle of its round trip, and the latest sample gives the server's time.
 */
package com.netease.nimlib.timesync;

import android.os.SystemClock;

public class TimeSyncHolder implements TimeSync, TimeSync.SyncState {

    private volatile Sample latest;

    /**
     * serverTime was read by the server between sentElapsed and receivedElapsed (elapsed realtime
     * of the request's sending and the answer's arrival).
     */
    public void onServerTime(long serverTime, long sentElapsed, long receivedElapsed) {
        if (serverTime <= 0) {
            return;
        }
        long middle = sentElapsed + (receivedElapsed - sentElapsed) / 2;
        long elapsedOffset = serverTime - middle;
        latest = new Sample(elapsedOffset - (System.currentTimeMillis() - SystemClock.elapsedRealtime()), elapsedOffset);
    }

    @Override
    public boolean isSynced() {
        return latest != null;
    }

    @Override
    public long getServerTime() {
        return toServerTime(SystemClock.elapsedRealtime());
    }

    @Override
    public SyncState getSyncState() {
        return this;
    }

    @Override
    public Sample getLatestSample() {
        return latest;
    }

    @Override
    public long toServerTime(long elapsedRealtime) {
        Sample sample = latest;
        return sample == null ? -1 : elapsedRealtime + sample.getElapsedOffset();
    }
}
