/*
 * A room's looked-up addresses, handed out one at a time; once cancelled it hands out none.
 */
package com.netease.nimlib.push.net.lbs;

import java.util.List;

public abstract class LbsCacheEntry {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * All the addresses, handed out or not.
     */
    public abstract List<LinkAddress> getAddresses();

    /**
     * The next address, or null when cancelled or used up.
     */
    public abstract LinkAddress pollNextAddress();
}
