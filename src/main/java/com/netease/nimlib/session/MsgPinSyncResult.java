/*
 * A session's pins synced for the V1 API: the time tag, whether they changed, and the pins.
 */
package com.netease.nimlib.session;

import java.util.List;

public class MsgPinSyncResult {

    private final long timetag;
    private final boolean changed;
    private final List<MsgPinRecord> pins;

    public MsgPinSyncResult(long timetag, boolean changed, List<MsgPinRecord> pins) {
        this.timetag = timetag;
        this.changed = changed;
        this.pins = pins;
    }

    public long getTimetag() {
        return timetag;
    }

    public boolean isChanged() {
        return changed;
    }

    public List<MsgPinRecord> getPins() {
        return pins;
    }
}
