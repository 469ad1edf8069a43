package com.netease.nimlib.quic;

/**
 * What the QUIC client reports about its connections, from its own threads: handshake, open,
 * stream data, session tickets, path changes, failure and close, logs and link metrics.
 */
public interface QuicSink {

    /**
     * @param mode a ResumeOutcome value
     */
    void onHandshake(int connId, int mode);

    void onLogs(String log);

    void onMessage(int connId, byte[] data);

    void onOpen(int connId);

    void onSessionResumeInfoEx(int connId, QuicSessionResumeInfo resumeInfo);

    void onPathState(int connId, QuicPathStateInfo stateInfo);

    void onFail(int connId, QuicError error);

    void onClose(int connId, QuicError error);

    /**
     * The client asks for traffic on a new path to validate it.
     */
    void onPathProbe(int connId);

    /**
     * The context a metrics event of this connection is reported with; null drops the event.
     */
    LinkMetricsEventContext provideMetricsContext(long linkId, String eventType, int connId, long ts);

    void onConnectOutcomeMetrics(long linkId, LinkMetricsEventContext ctx, int connId, long ts, long tMs, boolean ok, int attempt, int maxAttempt, boolean resumeAttempted, boolean earlyDataAttempted, long resumeInfoAgeMs, String resumeInfoAgeBucket, int errorCode, String errorClass, String mode);

    void onConnectReadyMetrics(long linkId, LinkMetricsEventContext ctx, int connId, long ts, long tMs, boolean ok, String mode, int alpnLen, String alpn, String httpName);

    void onConnectionEndMetrics(long linkId, LinkMetricsEventContext ctx, int connId, long ts, long tMs, boolean ok, int code, String msg, int msgLen);

    void onPathMigrationMetrics(long linkId, LinkMetricsEventContext ctx, int connId, long ts, long tMs, boolean ok, int cause, int pathOpenIdLen, long failureToChangeMs, int msgLen, String mode, int markerLen);
}
