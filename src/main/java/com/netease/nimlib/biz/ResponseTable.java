/*
 * The SDK's own entries of the registry: for each service, the command ids its handlers read and
 * the class each is read as.
 */
package com.netease.nimlib.biz;

import com.netease.nimlib.avsignalling.handler.CreateChannelResponseHandler;
import com.netease.nimlib.avsignalling.handler.MultiClientNotifySyncResponseHandler;
import com.netease.nimlib.avsignalling.handler.SignallingNotifyHandler;
import com.netease.nimlib.avsignalling.handler.SignallingSyncUnreadHandler;
import com.netease.nimlib.avsignalling.handler.SyncChannelsHandler;
import com.netease.nimlib.avsignalling.response.ChannelInfoResponse;
import com.netease.nimlib.avsignalling.response.MultiClientNotifySyncResponse;
import com.netease.nimlib.avsignalling.response.SignallingNotifyResponse;
import com.netease.nimlib.avsignalling.response.SyncChannelsResponse;
import com.netease.nimlib.avsignalling.response.SyncUnreadResponse;
import com.netease.nimlib.biz.event.message.MessageListEvent;
import com.netease.nimlib.biz.handler.ai.AINotifyHandler;
import com.netease.nimlib.biz.handler.team.MessageHistoryHandler;
import com.netease.nimlib.biz.handler.team.TeamCommandHandler;
import com.netease.nimlib.biz.handler.team.TeamMemberQueryHandler;
import com.netease.nimlib.biz.message.handler.MessageListHandler;
import com.netease.nimlib.biz.message.handler.ValueResponseHandler;
import com.netease.nimlib.biz.request.ai.AIServiceIds;
import com.netease.nimlib.biz.response.ai.AINotify;
import com.netease.nimlib.biz.response.message.ValueResponse;
import com.netease.nimlib.biz.response.team.MessageListResponse;
import com.netease.nimlib.biz.response.team.TeamMemberResponse;
import com.netease.nimlib.biz.response.team.TeamSetResponse;

final class ResponseTable {

    static final int SID_MESSAGE = 7;
    static final int SID_TEAM = 8;
    static final int SID_SIGNALLING = 15;

    private ResponseTable() {
    }

    static void registerAll(ResponseRegistry r) {
        // messages
        r.register(SID_MESSAGE, 9, MessageListEvent.class, new MessageListHandler());
        r.register(SID_MESSAGE, 25, ValueResponse.class, new ValueResponseHandler());
        // teams
        TeamCommandHandler teamCommand = new TeamCommandHandler();
        for (int cmd = 1; cmd <= 7; cmd++) {
            r.register(SID_TEAM, cmd, TeamSetResponse.class, teamCommand);
        }
        r.register(SID_TEAM, 14, TeamMemberResponse.class, new TeamMemberQueryHandler());
        r.register(SID_TEAM, 23, MessageListResponse.class, new MessageHistoryHandler());
        // AI: the answers' pushes (the calls' own answers go to their callbacks)
        AINotifyHandler ai = new AINotifyHandler();
        r.register(AIServiceIds.SERVICE_ID, AIServiceIds.CALL_RESULT, AINotify.class, ai);
        r.register(AIServiceIds.SERVICE_ID, AIServiceIds.STREAM_CHUNK, AINotify.class, ai);
        // signalling: channel answers (1 create, 2 delay, 3 close, 4 join, 16 and 17 join kept
        // in the cache only), then the pushes and syncs; 11 is the unread ack this client sends
        CreateChannelResponseHandler channel = new CreateChannelResponseHandler();
        for (int cmd : new int[]{1, 2, 3, 4, 16, 17}) {
            r.register(SID_SIGNALLING, cmd, ChannelInfoResponse.class, channel);
        }
        r.register(SID_SIGNALLING, 20, SignallingNotifyResponse.class, new SignallingNotifyHandler());
        r.register(SID_SIGNALLING, 21, MultiClientNotifySyncResponse.class, new MultiClientNotifySyncResponseHandler());
        r.register(SID_SIGNALLING, 22, SyncUnreadResponse.class, new SignallingSyncUnreadHandler());
        r.register(SID_SIGNALLING, 23, SyncChannelsResponse.class, new SyncChannelsHandler());
    }
}
