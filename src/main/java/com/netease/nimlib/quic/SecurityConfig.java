package com.netease.nimlib.quic;

import javax.net.ssl.X509TrustManager;

/**
 * How a QUIC connection checks its server: the TLS server name sent, the name the certificate
 * must carry, the verify mode (QuicConnectParam.SSL_VERIFY_NONE or SSL_VERIFY_PEER) and the
 * trust manager that checks the chain, named by its source.
 */
public class SecurityConfig implements TrustInfo {

    private final String tlsServerName;
    private final String verifyName;
    private final int sslVerifyMode;
    private final X509TrustManager trustManager;
    private final String sourceName;

    public SecurityConfig(String tlsServerName, String verifyName, int sslVerifyMode, X509TrustManager trustManager, String sourceName) {
        this.tlsServerName = tlsServerName == null ? "" : tlsServerName;
        this.verifyName = verifyName == null ? "" : verifyName;
        this.sslVerifyMode = sslVerifyMode;
        this.trustManager = trustManager;
        this.sourceName = sourceName == null ? "" : sourceName;
    }

    public String getTlsServerName() {
        return tlsServerName;
    }

    public String getVerifyName() {
        return verifyName;
    }

    public int getSslVerifyMode() {
        return sslVerifyMode;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public boolean isPeerVerifyEnabled() {
        return sslVerifyMode == QuicConnectParam.SSL_VERIFY_PEER;
    }

    /**
     * A peer-verified config needs a trust source to check the chain with.
     */
    public boolean usesTrustSource() {
        return isPeerVerifyEnabled();
    }

    public boolean isTrustSourceAvailable() {
        return trustManager != null;
    }

    /**
     * No verification, or peer verification with a name to check and a trust manager.
     */
    public boolean isValid() {
        if (sslVerifyMode == QuicConnectParam.SSL_VERIFY_NONE) {
            return true;
        }
        return isPeerVerifyEnabled() && !verifyName.isEmpty() && trustManager != null;
    }

    @Override
    public boolean isPeerVerified() {
        return isPeerVerifyEnabled();
    }

    @Override
    public boolean isTrusted() {
        return trustManager != null;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }
}
