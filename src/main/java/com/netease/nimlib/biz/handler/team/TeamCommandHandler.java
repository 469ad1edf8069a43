/*
 * Dispatches a packet to CommandDispatcher only when a team command succeeds, and in every case
 * posts a null result afterwards.
 */
package com.netease.nimlib.biz.handler.team;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.request.team.TeamCommandRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.team.TeamSetResponse;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.dispatch.CommandDispatcher;

public class TeamCommandHandler extends BaseHandler {

    @Override
    public void handle(BaseEvent response) {
        if (response.isSuccess()) {
            TeamCommandRequest request = (TeamCommandRequest) findRequest(response);
            TeamSetResponse teamSetResponse = (TeamSetResponse) response;
            if (teamSetResponse.getPacket() == null) {
                // 响应未携带数据时，使用请求中的数据并填入当前账号
                PushPacket pushPacket = request.getPacket();
                pushPacket.put(3, AppConfig.getAccount());

                CommandDispatcher.dispatch(pushPacket, true);
            } else {
                // When the response carries its own packet, that packet is dispatched as-is and
                // key 3 is not touched.
                CommandDispatcher.dispatch(teamSetResponse.getPacket(), true);
            }
        }

        // Failed responses skip dispatch but still reach this line. The cast makes null resolve to
        // a postResult parameter of type Object.
        postResult(response, null);
    }
}
