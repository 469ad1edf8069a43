/*
 * Saves robot records from a robot list response and posts the full list of locally stored robots.
 * Only command id 16 is handled; for any other id nothing is posted.
 */
package com.netease.nimlib.biz.handler.user;

import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.user.RobotListResponse;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.robot.RobotDBHelper;
import com.netease.nimlib.robot.RobotInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉取机器人处理器
 */

public class RobotSyncHandler extends BaseHandler {

    @Override
    public void handle(BaseEvent response) {
        if (response.getCommandId() == 16) {
            RobotListResponse res = (RobotListResponse) response;
            ArrayList<RobotInfo> list = new ArrayList<>();
            if (res.getResCode() == 200) {
                // The stored time tag seeds the maximum, so the saved tag never moves backward.
                // For example, with a stored 500 and robots updated at 300 and 700, 700 is saved.
                long maxTime = CorruptionStore.getRobotTimeTag();
                for (PushPacket pack : res.getPackets()) {
                    RobotInfo info = RobotInfo.fromPacket(pack);
                    list.add(info);
                    if (info.getUpdateTime() > maxTime) {
                        maxTime = info.getUpdateTime();
                    }
                }
                if (list.size() > 0) {
                    RobotDBHelper.saveRobotInfo(list);
                }
                CorruptionStore.saveRobotTimeTag(maxTime);
            }
            // The result is read back from the database even when the result code is not 200, so a
            // failed fetch still returns the robots stored earlier.
            List<RobotInfo> robotInfoList = RobotDBHelper.queryAllRobotInfo(true);
            postResult(response, robotInfoList == null ? null : new ArrayList<>(robotInfoList));
        }
    }
}
