/*
 * The signalling plugin's hooks: what the plugin installed is told of offline events and synced
 * channels before the observers are. Nothing is told while no plugin is installed.
 */
package com.netease.nimlib.avsignalling.plugin;

import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;

import java.util.List;

public final class SignallingInteract {

    private static volatile Plugin plugin;

    private SignallingInteract() {
    }

    public static void install(Plugin plugin) {
        SignallingInteract.plugin = plugin;
    }

    public static void onOfflineEvents(List<ChannelCommonEvent> events) {
        Plugin p = plugin;
        if (p != null) {
            p.onOfflineEvents(events);
        }
    }

    public static void onSyncChannels(List<SyncChannelListEvent> events) {
        Plugin p = plugin;
        if (p != null) {
            p.onSyncChannels(events);
        }
    }

    public interface Plugin {

        void onOfflineEvents(List<ChannelCommonEvent> events);

        void onSyncChannels(List<SyncChannelListEvent> events);
    }
}
