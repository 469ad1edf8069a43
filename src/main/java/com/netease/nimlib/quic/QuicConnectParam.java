/*
 * Immutable parameters for one QUIC connect: remote address, a required SecurityConfig and
 * optional resume info. Verify mode, TLS server name and verify name are not stored; each getter
 * reads them from the security config at call time.
 */
package com.netease.nimlib.quic;

import java.util.Objects;

public final class QuicConnectParam {

    /**
     * Verify-mode values; getSslVerifyMode returns whatever the config reports and does not check
     * it against these.
     */
    public static final int SSL_VERIFY_NONE = 0;
    public static final int SSL_VERIFY_PEER = 1;

    private final String remoteIp;
    private final int remotePort;
    private final SecurityConfig securityConfig;
    private final QuicSessionResumeInfo sessionResumeInfo;

    public QuicConnectParam(String remoteIp, int remotePort,
                            SecurityConfig securityConfig,
                            QuicSessionResumeInfo sessionResumeInfo) {
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        // Only the config is required; remoteIp and sessionResumeInfo may be null.
        this.securityConfig = Objects.requireNonNull(securityConfig, "securityConfig");
        this.sessionResumeInfo = sessionResumeInfo;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public SecurityConfig getSecurityConfig() {
        return securityConfig;
    }

    public QuicSessionResumeInfo getSessionResumeInfo() {
        return sessionResumeInfo;
    }

    public int getSslVerifyMode() {
        return securityConfig.getSslVerifyMode();
    }

    public String getTlsServerName() {
        return securityConfig.getTlsServerName();
    }

    public String getVerifyName() {
        return securityConfig.getVerifyName();
    }
}
