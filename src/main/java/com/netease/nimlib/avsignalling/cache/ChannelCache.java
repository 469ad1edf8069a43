/*
 * The signalling channels the account knows, with their members, by channel id.
 */
package com.netease.nimlib.avsignalling.cache;

import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserJoinEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserLeaveEvent;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelCache {

    /**
     * Eager singleton shared by every caller; the channels map is its only state.
     */
    private static final ChannelCache instance = new ChannelCache();

    /**
     * Keyed by channel id. The map is concurrent but a channel's member list is not, so member
     * edits lock on the ChannelFullInfo itself.
     */
    private final Map<String, ChannelFullInfo> channels = new ConcurrentHashMap<>();

    public static ChannelCache getInstance() {
        return instance;
    }

    public ChannelFullInfo getChannel(String channelId) {
        return channels.get(channelId);
    }

    public void putChannel(ChannelFullInfo channel) {
        putChannel(channel, true);
    }

    /**
     * @param replace false keeps a channel already cached under the id
     */
    public void putChannel(ChannelFullInfo channel, boolean replace) {
        if (replace) {
            channels.put(channel.getChannelId(), channel);
        } else {
            // Keeps the object already cached, with any member edits applied to it, instead of
            // overwriting it with the new copy.
            channels.putIfAbsent(channel.getChannelId(), channel);
        }
    }

    public void removeChannel(String channelId) {
        if (channelId != null) {
            channels.remove(channelId);
        }
    }

    public void onUserJoin(UserJoinEvent event) {
        // Events for channels that are not cached are dropped; a join never creates a cache entry.
        ChannelFullInfo channel = channels.get(event.getChannelBaseInfo().getChannelId());
        if (channel != null) {
            // Remove and add run under one lock, so a rejoining account ends with exactly one
            // entry and no other edit sees it missing in between.
            synchronized (channel) {
                removeMember(channel, event.getMember().getAccountId());
                channel.getMembers().add(event.getMember());
            }
        }
    }

    public void onUserLeave(UserLeaveEvent event) {
        ChannelFullInfo channel = channels.get(event.getChannelBaseInfo().getChannelId());
        if (channel != null) {
            removeMember(channel, event.getMember().getAccountId());
        }
    }

    public void onChannelsSynced(List<SyncChannelListEvent> events) {
        for (SyncChannelListEvent event : events) {
            // Each synced channel replaces whatever was cached under its id, discarding earlier
            // member edits.
            putChannel(event.getChannelFullInfo());
        }
    }

    private static void removeMember(ChannelFullInfo channel, String account) {
        synchronized (channel) {
            // Walks backwards so removing index i does not shift entries still to be checked;
            // every entry with the account is removed, not only the first.
            for (int i = channel.getMembers().size() - 1; i >= 0; i--) {
                MemberInfo member = channel.getMembers().get(i);
                if (member.getAccountId().equals(account)) {
                    channel.getMembers().remove(i);
                }
            }
        }
    }
}
