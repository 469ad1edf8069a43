/*
 * Builds link-metrics events for four connection phases: connect ready, connect outcome, path
 * migration and connection end. Each report method starts a JSON attr from buildBaseJson's shared
 * ip and port fields, adds its own fields, and passes it to sendEvent. sendEvent checks the
 * context, time values and encoded size, wraps the attr in a LinkMetricsEvent with user, trace,
 * mode and network details, and hands it to the EventSink under the fixed name
 * nim_sdk_link_metrics. Throwables are caught both in every report method and inside sendEvent, so
 * callers never see a reporting failure.
 */
package com.netease.nimlib.report;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.net.address.util.IpAddressUtil;
import com.netease.nimlib.push.PushManager;
import com.netease.nimlib.quic.LinkMetricsEventContext;
import com.netease.nimlib.report.model.LinkMetricsEvent;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 链路指标事件上报器
 * <p>
 * 本类负责构建 {@code nim_sdk_link_metrics} 事件实体并交给 {@link EventSink}。所有方法内部以
 * {@link Throwable} 兜底，任何采集/装配阶段的异常都不会影响调用方。
 */
public final class LinkMetricsReporter {

    /** 单条链路指标事件 attr 的最大编码字节数 */
    private static final int MAX_ATTR_BYTES = 4 * 1024;

    /**
     * 事件落定入口
     */
    public interface EventSink {
        /**
         * 接收一条事件实体。
         *
         * @param eventName 事件名，本类固定传 {@code nim_sdk_link_metrics}
         * @param event     事件实体
         */
        void record(String eventName, LinkMetricsEvent event);
    }


    /**
     * Holder idiom: INSTANCE is built when this class is first initialized, and class
     * initialization runs once, so only one default reporter exists.
     */
    public static final class InstanceHolder {
        private static final LinkMetricsReporter INSTANCE = new LinkMetricsReporter();

        public static LinkMetricsReporter getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 单例入口
     */
    public static LinkMetricsReporter getInstance() {
        // Delegates to the holder, so the default reporter is created on the first call here
        // rather than when LinkMetricsReporter loads.
        return InstanceHolder.getInstance();
    }

    /**
     * Every event from this reporter goes to this one sink; the constructor rejects null, so later
     * calls never meet a null sink.
     */
    private final EventSink eventSink;

    private LinkMetricsReporter() {
        // The singleton is wired to DefaultEventSink; other sinks reach a reporter only through
        // the public constructor.
        this(new DefaultEventSink());
    }

    public LinkMetricsReporter(EventSink eventSink) {
        // A null sink fails here with a NullPointerException whose message is eventSink, instead
        // of failing later on each report.
        this.eventSink = Objects.requireNonNull(eventSink, "eventSink");
    }

    /**
     * 上报 {@code connect_ready} 事件。
     *
     * @param ip                    远端 ip 字面量；{@code null/空串} → 省略 {@code remote_ip}
     * @param port                  远端端口；范围外（{@code <=0 / >65535}）→ 省略 {@code remote_port}
     */
    public void reportConnectReady(LinkMetricsEventContext context,
                                   int linkType,
                                   long recordTime,
                                   long durationMs,
                                   boolean sessionResumeSelected,
                                   String ip, int port,
                                   String tlsServerName, String verifyName) {
        try {
            // Base fields go in first and the event-specific keys below never reuse them, so no
            // put overwrites a base value.
            JSONObject attr = buildBaseJson(ip, port);
            attr.put("session_resume_selected", sessionResumeSelected);
            putIfNotEmpty(attr, "tls_server_name", tlsServerName);
            putIfNotEmpty(attr, "verify_name", verifyName);
            // durationMs is not added to attr; it travels as its own field on the event and is
            // checked by isValidContext.
            sendEvent(context, "connect_ready", linkType, recordTime, durationMs, attr);
        } catch (Throwable ignored) {
            // fail-open：上报异常绝不影响调用方
        }
    }

    /**
     * 上报 {@code connect_outcome} 事件。
     *
     * <p>本方法<b>不校验 success/errorCode 组合</b>，由调用方传入的值原样写入。
     *
     * @param streamReadyToOutcomeMs    stream ready 到结果事件的耗时；< 0 → 省略字段
     * @param ip                        远端 ip 字面量；{@code null/空串} → 省略 {@code remote_ip}
     * @param port                      远端端口；范围外（{@code <=0 / >65535}）→ 省略 {@code remote_port}
     */
    public void reportConnectOutcome(LinkMetricsEventContext context,
                                     int linkType,
                                     long recordTime,
                                     long durationMs,
                                     boolean success,
                                     int errorCode,
                                     int handshakeStatus,
                                     boolean streamWasReady,
                                     boolean sessionResumeSelected,
                                     long streamReadyToOutcomeMs,
                                     String ip, int port,
                                     String tlsServerName, String verifyName) {
        try {
            JSONObject attr = buildBaseJson(ip, port);
            attr.put("success", success);
            attr.put("error_code", errorCode);
            attr.put("hsk_status", handshakeStatus);
            attr.put("stream_was_ready", streamWasReady);
            attr.put("session_resume_selected", sessionResumeSelected);
            // A negative value means unknown and is left out; zero is kept, so 0 and -1 give
            // different attrs.
            if (streamReadyToOutcomeMs >= 0) {
                attr.put("stream_ready_to_outcome_ms", streamReadyToOutcomeMs);
            }
            putIfNotEmpty(attr, "tls_server_name", tlsServerName);
            putIfNotEmpty(attr, "verify_name", verifyName);
            sendEvent(context, "connect_outcome", linkType, recordTime, durationMs, attr);
        } catch (Throwable ignored) {
            // fail-open：上报异常绝不影响调用方
        }
    }

    /**
     * 上报 {@code path_migration} 事件。
     *
     * @param probeSent      写入 {@code probe_count} 的探测次数
     * @param ip             远端 ip 字面量；{@code null/空串} → 省略 {@code remote_ip}
     * @param port           远端端口；范围外（{@code <=0 / >65535}）→ 省略 {@code remote_port}
     */
    public void reportPathMigration(LinkMetricsEventContext context,
                                    int linkType,
                                    long recordTime,
                                    long durationMs,
                                    boolean success,
                                    int triggerReason,
                                    int endReason,
                                    long probeSent,
                                    int timeoutMs,
                                    String ip, int port) {
        try {
            JSONObject attr = buildBaseJson(ip, port);
            attr.put("success", success);
            attr.put("trigger_reason", triggerReason);
            attr.put("end_reason", endReason);
            // The long probeSent is stored under the key probe_count, not under its parameter
            // name.
            attr.put("probe_count", probeSent);
            attr.put("timeout_ms", timeoutMs);
            sendEvent(context, "path_migration", linkType, recordTime, durationMs, attr);
        } catch (Throwable ignored) {
            // fail-open：上报异常绝不影响调用方
        }
    }

    /**
     * 上报 {@code connection_end} 事件。
     *
     * @param ip             远端 ip 字面量；{@code null/空串} → 省略 {@code remote_ip}
     * @param port           远端端口；范围外（{@code <=0 / >65535}）→ 省略 {@code remote_port}
     */
    public void reportConnectionEnd(LinkMetricsEventContext context,
                                    int linkType,
                                    long recordTime,
                                    long durationMs,
                                    boolean expectedClose,
                                    int errorCode,
                                    String ip, int port) {
        try {
            JSONObject attr = buildBaseJson(ip, port);
            // expectedClose is written under the shorter key expected.
            attr.put("expected", expectedClose);
            attr.put("error_code", errorCode);
            sendEvent(context, "connection_end", linkType, recordTime, durationMs, attr);
        } catch (Throwable ignored) {
            // fail-open：上报异常绝不影响调用方
        }
    }

    /**
     * 公共装配 + 投递入口。任何前置条件不满足（context 异常 / recordTime 非法 /
     * attr 超 4KB）都静默丢弃。
     */
    private void sendEvent(LinkMetricsEventContext context,
                           String eventName,
                           int linkType,
                           long recordTime,
                           long durationMs,
                           JSONObject payload) {
        // The attr is already built by the time this check runs; a bad context, a recordTime of 0
        // or a negative duration drops it here with nothing recorded.
        if (!isValidContext(context, recordTime, durationMs)) {
            return;
        }
        String attr = payload.toString();
        // The limit is on UTF-8 bytes, not chars, so multi-byte text counts more than once; an
        // attr of exactly 4096 bytes is sent, one of 4097 is dropped.
        if (attr.getBytes(StandardCharsets.UTF_8).length > MAX_ATTR_BYTES) {
            return; // 单条 > 4KB 直接丢弃
        }
        // This inner catch keeps sendEvent from throwing even without the outer catch in each
        // report method.
        try {
            LinkMetricsEvent event = new LinkMetricsEvent(
                    eventName, linkType, recordTime, durationMs, context.getTaskId(),
                    context.isBackground(), attr);
            // User id, trace id and V2 mode are read at send time, so they reflect state when the
            // event is recorded, not when the connection event happened.
            event.setUserId(SdkConfig.getUserId());
            event.setTraceId(PushManager.getInstance().getTraceId());
            event.setV2Mode(SdkConfig.isV2Enabled());
            // Called last among the setters, right before the handoff to the sink.
            event.attachCurrentNetworkInfo();
            // Every event type shares this one sink name; the phase name is carried inside the
            // event.
            eventSink.record("nim_sdk_link_metrics", event);
        } catch (Throwable ignored) {
            // fail-open：上报异常绝不影响调用方
        }
    }

    private static boolean isValidContext(LinkMetricsEventContext context,
                                          long recordTime,
                                          long durationMs) {
        // taskId must be non-null and non-empty, recordTime strictly positive, and durationMs may
        // be zero: recordTime 1 with duration 0 passes, recordTime 0 fails.
        return context != null
                && context.getTaskId() != null
                && !context.getTaskId().isEmpty()
                && recordTime > 0
                && durationMs >= 0;
    }

    /** 装配 attr 通用基础字段（ipFamily 总是写入；remoteIp / remotePort 按可用性省略） */
    private static JSONObject buildBaseJson(String ip, int port) throws Exception {
        JSONObject base = new JSONObject();
        IpAddressUtil ipChecker = IpAddressUtil.getInstance();
        // Stays unknown for a null ip or a string neither checker accepts, such as a host name or
        // an empty string.
        String ipFamily = "unknown";
        // The null check comes first so the checker is never called with null.
        if (ip != null) {
            // IPv4 is tested before IPv6, so a string both checks accept is labeled ipv4.
            if (ipChecker.isIPv4Address(ip)) {
                ipFamily = "ipv4";
            } else if (ipChecker.isIPv6Address(ip)) {
                ipFamily = "ipv6";
            }
        }
        // ip_family is the only base field always present, even when remote_ip and remote_port are
        // both omitted.
        base.put("ip_family", ipFamily);
        // remote_ip is written for any non-empty string, even when ip_family is unknown.
        putIfNotEmpty(base, "remote_ip", ip);
        // Only valid TCP/UDP port numbers are kept: 443 is written, while 0, -1 and 65536 are
        // omitted.
        if (port > 0 && port <= 65535) {
            base.put("remote_port", port);
        }
        return base;
    }

    /** 通用辅助：null / 空串跳过字段，避免落空值进 attr */
    private static void putIfNotEmpty(JSONObject base, String key, String value) throws Exception {
        // Both null and the empty string are skipped, so an absent key and an empty value read the
        // same.
        if (value != null && !value.isEmpty()) {
            base.put(key, value);
        }
    }

}
