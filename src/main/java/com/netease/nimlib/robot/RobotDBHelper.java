/*
 * The robots the SDK keeps, by account (in memory).
 */
package com.netease.nimlib.robot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RobotDBHelper {

    private static final Map<String, RobotInfo> robots = new ConcurrentHashMap<>();

    private RobotDBHelper() {
    }

    public static void saveRobotInfo(List<RobotInfo> list) {
        for (RobotInfo info : list) {
            robots.put(info.getAccount(), info);
        }
    }

    /**
     * All robots kept, or with validOnly only those not removed.
     */
    public static List<RobotInfo> queryAllRobotInfo(boolean validOnly) {
        List<RobotInfo> list = new ArrayList<>();
        for (RobotInfo info : robots.values()) {
            if (!validOnly || info.isValid()) {
                list.add(info);
            }
        }
        return list;
    }
}
