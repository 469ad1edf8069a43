/*
 * The SDK's own entries of the registry: for each service, the command ids its handlers read and
 * the class each is read as.
 */
package com.netease.nimlib.biz;

import com.netease.nimlib.biz.event.message.MessageListEvent;
import com.netease.nimlib.biz.handler.team.MessageHistoryHandler;
import com.netease.nimlib.biz.handler.team.TeamCommandHandler;
import com.netease.nimlib.biz.handler.team.TeamMemberQueryHandler;
import com.netease.nimlib.biz.message.handler.MessageListHandler;
import com.netease.nimlib.biz.message.handler.ValueResponseHandler;
import com.netease.nimlib.biz.response.message.ValueResponse;
import com.netease.nimlib.biz.response.team.MessageListResponse;
import com.netease.nimlib.biz.response.team.TeamMemberResponse;
import com.netease.nimlib.biz.response.team.TeamSetResponse;

final class ResponseTable {

    static final int SID_MESSAGE = 7;
    static final int SID_TEAM = 8;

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
    }
}
