/*
 * A room's address list from the lookup, handed out in order, each once.
 */
package com.netease.nimlib.push.net.lbs;

import java.util.ArrayList;
import java.util.List;

public class LbsListCache extends LbsCacheEntry {

    private final List<LinkAddress> addresses;
    private int consumedIndex = -1;

    public LbsListCache(List<LinkAddress> addresses) {
        this.addresses = new ArrayList<>(addresses);
    }

    @Override
    public List<LinkAddress> getAddresses() {
        return new ArrayList<>(addresses);
    }

    @Override
    public synchronized LinkAddress pollNextAddress() {
        if (isCancelled() || consumedIndex + 1 >= addresses.size()) {
            return null;
        }
        consumedIndex++;
        return addresses.get(consumedIndex);
    }

    /**
     * The index of the last address handed out; -1 before the first.
     */
    public synchronized int getConsumedIndex() {
        return consumedIndex;
    }
}
