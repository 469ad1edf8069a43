/*
 * Applies a successful channel-list sync. The synced channels are logged, handed to
 * SignallingInteract, merged into ChannelCache and then announced to the legacy observers, in that
 * order. When V2 is enabled, the V2 channel list carried by the same response goes to the V2
 * listeners.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.CollectionUtil;
import com.netease.nimlib.avsignalling.cache.ChannelCache;
import com.netease.nimlib.avsignalling.observer.SignallingObserverNotifier;
import com.netease.nimlib.avsignalling.plugin.SignallingInteract;
import com.netease.nimlib.avsignalling.response.SyncChannelsResponse;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;
import com.netease.nimlib.v2.signalling.observer.V2SignallingNotifier;

import java.util.ArrayList;

public class SyncChannelsHandler extends BaseHandler {
    @Override
    public void onResponse(BaseEvent event) {
        if(event.isSuccess()){
            SyncChannelsResponse e = (SyncChannelsResponse) event;
            ArrayList<SyncChannelListEvent> events = e.getEvents();
            // An empty or null list returns before the V2 step as well, so any V2 channels in the
            // response are not announced in that case.
            if(CollectionUtil.isEmpty(events)){
                return;
            }
            logChannels(events);
            SignallingInteract.onSyncChannels(events);
            ChannelCache.getInstance().onChannelsSynced(events);
            SignallingObserverNotifier.notifySyncChannels(events);

            if(SdkConfig.isV2Enabled()){
                V2SignallingNotifier.notifySyncChannels(e.getV2Channels());
            }
        }
    }

    /**
     * Builds one debug line of channel ids, each followed by two spaces; e.g. ids a and b give
     * "sync channels :[  a  b  ]".
     */
    private void logChannels(ArrayList<SyncChannelListEvent> events) {
        StringBuilder content = new StringBuilder("sync channels :[  ");
        for(SyncChannelListEvent e : events){
            content.append(e.getChannelFullInfo().getChannelId()).append("  ");
        }
        content.append("]");
        Logger2.debug("SyncChannelsHandler", content.toString());
    }
}
