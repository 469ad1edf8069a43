/*
 * Builds LBS record events as maps and hands them to the APM event manager under the single key
 * RECORD_EVENT_KEY. recordEvent turns the event into a map seeded by createBaseMap, then passes it
 * to recordMap. recordMap fills the common fields of user, network type and connectivity, drops
 * maps the event filter rejects, and logs and forwards the rest with their priority. Fields
 * already in the map are never overwritten, and any failure is logged rather than thrown.
 */
package com.netease.nimlib.report;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.apm.model.NetworkType;
import com.netease.nimlib.argcheck.NetworkUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.network.NetworkStatus;
import com.netease.nimlib.report.model.LbsRecordEvent;

import java.util.HashMap;
import java.util.Map;

public final class LbsRecordManager {
    public static final String RECORD_EVENT_KEY = "nim_sdk_lbs_records";

    public static void recordEvent(LbsRecordEvent event) {
        if (event == null) {
            return;
        }
        try {
            // The seeded map goes into toMap. recordMap fills the common fields a second time, but
            // only adds keys that are still missing.
            recordMap(event.toMap(createBaseMap()), event.getPriority());
        } catch (Throwable t) {
            Logger2.e("LbsRecordEventManager", "record failed", t);
        }
    }

    public static void recordMap(Map<String, Object> event, long priority) {
        if (event == null) {
            return;
        }
        try {
            // The common fields are filled before the filter runs, so the filter can match on
            // user_id, net_type and net_connect.
            fillCommonFields(event);
            if (com.netease.nimlib.report.filter.EventFilter.getInstance().isFiltered(RECORD_EVENT_KEY, event)) {
                com.netease.nimlib.log.NimLog.info("filter recordEvent eventKey = nim_sdk_lbs_records, map = " + event);
                return;
            }
            com.netease.nimlib.log.NimLog.info("recordEvent eventKey = nim_sdk_lbs_records, map = " + event);
            com.netease.nimlib.apm.event.ApmEventManager.getInstance().recordEvent(RECORD_EVENT_KEY, event, priority);
        } catch (Throwable t) {
            Logger2.e("LbsRecordEventManager", "recordMap failed", t);
        }
    }

    public static Map<String, Object> createBaseMap() {
        Map<String, Object> event = new HashMap<>();
        fillCommonFields(event);
        return event;
    }

    private static void fillCommonFields(Map<String, Object> event) {
        String uid = AppConfig.getAccount();
        // A user_id already in the map wins, and a null account leaves the key absent.
        if (uid != null && !event.containsKey("user_id")) {
            event.put("user_id", uid);
        }
        NetworkType networkType = NetworkType.fromNetworkClass(NetworkUtils.getNetworkClass(SdkConfig.getContext()));
        boolean netConnected = NetworkStatus.isConnected(SdkConfig.getContext());

        // When the network class maps to no NetworkType, net_type is omitted, while net_connect is
        // still added.
        if (networkType != null && !event.containsKey("net_type")) {
            event.put("net_type", networkType.getValue());
        }
        if (!event.containsKey("net_connect")) {
            event.put("net_connect", netConnected);
        }

    }
}
