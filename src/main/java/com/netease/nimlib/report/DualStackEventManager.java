/*
 * Builds a dual-stack connection event and fills it in as connection attempts to individual
 * addresses end. buildEventModel creates the model with clock, user, trace, address-family and
 * link-type fields. The callbacks read that shared model back from each LinkAddress through
 * getEventModel and append one extension per attempt, holding the family, target host, duration,
 * code and state. onLinkSucceeded and onLinkFailed also store the winning or failing address on
 * the model, and commit reads these to set host and success before handing the model to the event
 * manager. Each callback, and commit, only logs and returns when the address carries no model.
 */
package com.netease.nimlib.report;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.log.LogHelper;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.PushManager;
import com.netease.nimlib.push.net.NetworkConfig;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol;
import com.netease.nimlib.report.extension.DualStackEventExtension;
import com.netease.nimlib.report.model.DualStackEventModel;
import com.netease.nimlib.report.util.ServerClock;
import com.netease.nimlib.v2.dns.TimeoutChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DualStackEventManager {

    /**
     * The explicit numbers, not the ordinals, are what each extension's state field receives, so
     * reordering constants does not change reported values.
     */
    public enum LinkState {
        kLinkStateConnected(0),
        kLinkStateFailed(1),
        kLinkStateTimeout(2),
        kLinkStateCancelled(3),
        kLinkStateCloseManually(4),
        ;

        private final int value;

        LinkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Holder idiom: INSTANCE is created once, when InstanceHolder is first initialized by this
     * call.
     */
    public static DualStackEventManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        private static final DualStackEventManager INSTANCE = new DualStackEventManager();

        public static DualStackEventManager getInstance() {
            return INSTANCE;
        }

    }

    public DualStackEventModel buildEventModel(List<String> dnsInfo, String firstFamily, String preferredFamily, NetworkConfig.ConnectionScope scope, LinkProtocol protocol) {
        try {
            DualStackEventModel eventModel = new DualStackEventModel();
            eventModel.setExtension(new ArrayList<DualStackEventExtension>());
            // The sync flag is read once and passed to currentTime, so the stored ntpTime flag
            // always describes the clock that produced startTime.
            boolean ntpTime = ServerClock.isSynced();
            eventModel.setNtpTime(ntpTime);
            eventModel.setStartTime(ServerClock.currentTime(ntpTime));
            eventModel.setUserId(AppConfig.getUserId());
            eventModel.setTraceId(PushManager.getInstance().getTraceId());
            eventModel.setFirstFamily(firstFamily);
            eventModel.setPreferredFamily(preferredFamily);
            eventModel.setLinkType(transportCode(protocol));

            if (dnsInfo != null && !dnsInfo.isEmpty()) {
                JSONArray ja = new JSONArray();
                for (String item : dnsInfo) {
                    ja.put(item);
                }
                eventModel.setDnsResult(ja.toString());
            }
            if (scope == NetworkConfig.ConnectionScope.MAIN) {
                eventModel.setBizType(1);
            } else if (scope == NetworkConfig.ConnectionScope.ROOM) {
                eventModel.setBizType(2);
            }
            LogHelper.log("PushDualStackEventManager startDualStackEvent model = " + eventModel.toMap());
            return eventModel;
        } catch (Throwable e) {
            Logger2.e("PushDualStackEventManager", " startDualStackEvent Exception", e);
            return null;
        }
    }

    /**
     * Records a cancelled attempt (code 0, state 3) without touching the succeed or failed
     * address, so it does not change what commit reports as the outcome.
     */
    public void onLinkCanceled(LinkAddress linkAddress) {
        Logger2.d("PushDualStackEventManager", "linkCanceled " + linkAddress.describe());
        DualStackEventModel model = linkAddress.getEventModel();
        if (model == null) {
            Logger2.e("PushDualStackEventManager", "linkCanceled " + linkAddress + " but eventModel == null");
            return;
        }

        DualStackEventExtension ext = new DualStackEventExtension();
        ext.setFamily(linkAddress.getFamily());
        ext.setTarget(linkAddress.getSocketAddress().getHostString());
        ext.setDuration(linkAddress.getDuration());
        ext.setCode(0);
        ext.setState(LinkState.kLinkStateCancelled.getValue());
        model.addExtension(ext);
    }

    /**
     * Same as a cancel but with state 4. It also leaves the outcome addresses untouched.
     */
    public void onCloseManually(LinkAddress linkAddress) {
        Logger2.d("PushDualStackEventManager", "closeManually " + linkAddress.describe());
        DualStackEventModel model = linkAddress.getEventModel();
        if (model == null) {
            Logger2.e("PushDualStackEventManager", "linkCloseManually " + linkAddress + " but eventModel == null");
            return;
        }

        DualStackEventExtension ext = new DualStackEventExtension();
        ext.setFamily(linkAddress.getFamily());
        ext.setTarget(linkAddress.getSocketAddress().getHostString());
        ext.setDuration(linkAddress.getDuration());
        ext.setCode(0);
        ext.setState(LinkState.kLinkStateCloseManually.getValue());
        model.addExtension(ext);
    }

    /**
     * Turns the accumulated attempts into one reported event. If both addresses were set, the
     * succeeded one wins. If neither was set, nothing is reported. successFamily is only filled on
     * success.
     */
    public void commit(LinkAddress linkAddress) {
        Logger2.d("PushDualStackEventManager", "commit " + linkAddress.describe());
        DualStackEventModel model = linkAddress.getEventModel();
        if (model == null) {
            Logger2.e("PushDualStackEventManager", "commit but eventModel is null");
            return;
        }

        LinkAddress succeed = model.getSucceedLinkAddress();

        LinkAddress failed = model.getFailedLinkAddress();

        if (succeed == null && failed == null) {
            Logger2.e("PushDualStackEventManager", "commit but succeedLinkAddress&failedLinkAddress is null");
            return;
        }

        if (succeed != null) {
            Logger2.d("PushDualStackEventManager", "commit succeedLinkAddress: " + succeed.describe() + " " + CollectionUtils.format(model.getExtension()));
            model.setHost(succeed.host);
            model.setSuccess(true);
            model.setSuccessFamily(succeed.getFamily());
        } else { // failed != null
            Logger2.d("PushDualStackEventManager", "commit failedLinkAddress: " + failed.describe() + " " + model.getFailedCause() + " " + CollectionUtils.format(model.getExtension()));
            model.setHost(failed.host);
            model.setSuccess(false);
        }

        Logger2.d("PushDualStackEventManager", "commit eventModel: " + model);
        try {
            // Errors from the event manager are caught and logged, so commit never throws from
            // here.
            BizManager.getInstance().getEventManager().addEvent(model);
        } catch (Throwable e) {
            Logger2.e("PushDualStackEventManager", "commit local dual stack event error", e);
        }
    }

    // Maps the transport protocol to the event's link type code
    private int transportCode(LinkProtocol protocol) {
        // Comparisons use ==, so a null protocol falls through to 0 like any unmapped one. For
        // example, QUIC yields 2.
        if (protocol == LinkProtocol.WEBSOCKET) {
            return 1;
        }
        if (protocol == LinkProtocol.QUIC) {
            return 2;
        }
        if (protocol == LinkProtocol.TLS) {
            return 3;
        }
        return 0;
    }

    /**
     * Overwrites the model's succeed address, so if several attempts succeed the last one is what
     * commit reports. Code 200 is paired with the connected state 0.
     */
    public void onLinkSucceeded(LinkAddress linkAddress) {
        Logger2.d("PushDualStackEventManager", "linkSucceed " + linkAddress.describe());

        DualStackEventModel model = linkAddress.getEventModel();
        if (model == null) {
            Logger2.e("PushDualStackEventManager", "linkSucceed " + linkAddress + " but eventModel == null");
            return;
        }

        model.setSucceedLinkAddress(linkAddress);

        DualStackEventExtension ext = new DualStackEventExtension();
        ext.setFamily(linkAddress.getFamily());
        ext.setTarget(linkAddress.getSocketAddress().getHostString());
        ext.setDuration(linkAddress.getDuration());
        ext.setState(LinkState.kLinkStateConnected.getValue());
        ext.setCode(200);

        model.addExtension(ext);
    }

    /**
     * Stores the address and throwable on the model; commit later logs the stored cause.
     * TimeoutChecker picks between code 408 with timeout state 2 and code 415 with failed state 1.
     */
    public void onLinkFailed(LinkAddress linkAddress, Throwable throwable) {
        Logger2.d("PushDualStackEventManager", "linkFailed " + linkAddress.describe() + " " + throwable);
        DualStackEventModel model = linkAddress.getEventModel();
        if (model == null) {
            Logger2.e("PushDualStackEventManager", "linkFailed " + linkAddress + " " + throwable + " but eventModel == null");
            return;
        }

        model.setFailedLinkAddress(linkAddress, throwable);

        DualStackEventExtension ext = new DualStackEventExtension();
        ext.setFamily(linkAddress.getFamily());
        ext.setTarget(linkAddress.getSocketAddress().getHostString());
        ext.setDuration(linkAddress.getDuration());

        if (TimeoutChecker.isTimeout(throwable)) {
            ext.setCode(408);
            ext.setState(LinkState.kLinkStateTimeout.getValue());
        } else {
            ext.setCode(415);
            ext.setState(LinkState.kLinkStateFailed.getValue());
        }

        // String.valueOf turns a null throwable into the text "null" instead of throwing.
        ext.setMessage(String.valueOf(throwable));

        model.addExtension(ext);
    }
}
