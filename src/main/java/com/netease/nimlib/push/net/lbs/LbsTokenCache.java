/*
 * A room's links ("ip:port") from a room-token answer or the app: handed out round by round, for
 * at most maxRounds rounds (the token it was asked with is not kept).
 */
package com.netease.nimlib.push.net.lbs;

import java.util.ArrayList;
import java.util.List;

public class LbsTokenCache extends LbsCacheEntry {

    private final String roomId;
    private final String account;
    private final int maxRounds;
    private final List<LinkAddress> addresses = new ArrayList<>();
    private int handedOut;

    public LbsTokenCache(String roomId, String account, String token, int maxRounds) {
        this.roomId = roomId;
        this.account = account;
        this.maxRounds = maxRounds;
    }

    public synchronized void setTokens(String[] links) {
        addresses.clear();
        for (String link : links) {
            addresses.add(new LinkAddress(link));
        }
        handedOut = 0;
    }

    @Override
    public synchronized List<LinkAddress> getAddresses() {
        return new ArrayList<>(addresses);
    }

    @Override
    public synchronized LinkAddress pollNextAddress() {
        if (isCancelled() || addresses.isEmpty() || handedOut >= addresses.size() * maxRounds) {
            return null;
        }
        return addresses.get(handedOut++ % addresses.size());
    }

    @Override
    public String toString() {
        return "LbsTokenCache{roomId=" + roomId + ", account=" + account + ", links=" + addresses + "}";
    }
}
