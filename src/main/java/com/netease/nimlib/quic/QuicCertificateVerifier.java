/*
 * Decides whether a peer certificate chain, given as DER byte arrays, is accepted for a QUIC
 * handshake. verifyInternal runs its checks in a fixed order and stops at the first failure:
 * configuration usable, chain present, requested name equal to the configured verify name, chain
 * parseable, auth type known, trust manager accepts, then leaf name matches. Every outcome goes
 * through finish, which reports the decision and a reason code to the optional QuicPathReporter
 * and returns the decision. Any Throwable becomes a rejection, so verification never throws to its
 * caller.
 */
package com.netease.nimlib.quic;

import com.netease.nimlib.report.QuicPathReporter;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class QuicCertificateVerifier {

    /**
     * Pluggable leaf-name check; the verifier accepts only when it returns true, and anything it
     * throws counts as a rejection.
     */
    public interface CertificateNameVerifier {
        boolean verify(String serverName, X509Certificate certificate);
    }

    private final SecurityConfig securityConfig;
    private final CertificateNameVerifier certificateNameVerifier;
    /**
     * Optional; when null, finish skips reporting and only returns the decision.
     */
    private final QuicPathReporter migrationReporter;
    private final QuicPathReporter.ConnectionContext reporterConnection;

    public QuicCertificateVerifier(SecurityConfig securityConfig) {
        this(securityConfig, new DefaultCertificateNameVerifier(), null, null);
    }

    public QuicCertificateVerifier(SecurityConfig securityConfig, CertificateNameVerifier certificateNameVerifier) {
        this(securityConfig, certificateNameVerifier, null, null);
    }

    public QuicCertificateVerifier(SecurityConfig securityConfig,
                                   QuicPathReporter migrationReporter,
                                   QuicPathReporter.ConnectionContext reporterConnection) {
        this(securityConfig, new DefaultCertificateNameVerifier(), migrationReporter, reporterConnection);
    }

    public QuicCertificateVerifier(SecurityConfig securityConfig,
                                   CertificateNameVerifier certificateNameVerifier,
                                   QuicPathReporter migrationReporter,
                                   QuicPathReporter.ConnectionContext reporterConnection) {
        this.securityConfig = securityConfig;
        this.certificateNameVerifier = certificateNameVerifier;
        this.migrationReporter = migrationReporter;
        this.reporterConnection = reporterConnection;
    }

    /**
     * Uses the auth type passed in by the caller; a null or blank value is rejected as
     * missing_auth_type.
     */
    public boolean verify(byte[][] derChain, String authType, String serverName) {
        return verifyInternal(derChain, authType, serverName, false);
    }

    /**
     * Derives the auth type from the leaf's public key algorithm name, such as "RSA" or "EC",
     * instead of taking it from the caller.
     */
    public boolean verify(byte[][] derChain, String serverName) {
        return verifyInternal(derChain, null, serverName, true);
    }

    private boolean verifyInternal(byte[][] derChain,
                                   String authTypeFromNative,
                                   String serverNameFromNative,
                                   boolean deriveAuthType) {
        try {
            // Runs first so the later securityConfig calls never see null; peer verification
            // turned off also counts as rejection here.
            if (!hasUsablePeerConfiguration()) {
                return finish(false, "invalid_configuration");
            }
            if (derChain == null || derChain.length == 0) {
                return finish(false, "invalid_chain");
            }

            // A null requested name becomes "", so it passes the next check only when the
            // configured verify name is also empty.
            String requestedServerName = emptyIfNull(serverNameFromNative);
            String expectedServerName = securityConfig.getVerifyName();
            // Exact, case-sensitive comparison; a null verify name from the config throws here and
            // ends as callback_exception in the outer catch.
            if (!expectedServerName.equals(requestedServerName)) {
                return finish(false, "verify_name_mismatch");
            }

            X509Certificate[] chain;
            try {
                chain = parseCertificateChain(derChain);
            } catch (CertificateException e) {
                return finish(false, "invalid_chain");
            }

            // The chain is non-empty at this point, so chain[0] exists; it is treated as the leaf
            // both here and in the name check.
            String authType = deriveAuthType
                    ? chain[0].getPublicKey().getAlgorithm()
                    : authTypeFromNative;
            if (isBlank(authType)) {
                return finish(false, "missing_auth_type");
            }

            X509TrustManager trustManager = securityConfig.getTrustManager();
            try {
                // Passes a copy so nothing the trust manager does to the array can change chain[0]
                // before the name check below. A CertificateException means the chain was judged
                // untrusted; anything else thrown is reported as callback_exception.
                trustManager.checkServerTrusted(chain.clone(), authType);
            } catch (CertificateException e) {
                return finish(false, "trust_rejected");
            } catch (Throwable t) {
                return finish(false, "callback_exception");
            }

            // The requested name is empty only when the verify name is empty too, and then the
            // trust check alone decides acceptance.
            if (requestedServerName.isEmpty()) {
                return finish(true, "none");
            }

            CertificateNameVerifier verifier = certificateNameVerifier;
            // Null only when a constructor was given a null verifier; this rejects the chain
            // instead of throwing.
            if (verifier == null) {
                return finish(false, "name_verifier_unavailable");
            }
            try {
                return verifier.verify(requestedServerName, chain[0])
                        ? finish(true, "none")
                        : finish(false, "name_mismatch");
            } catch (Throwable t) {
                return finish(false, "callback_exception");
            }
        } catch (Throwable t) {
            return finish(false, "callback_exception");
        }
    }

    private boolean hasUsablePeerConfiguration() {
        return securityConfig != null
                && securityConfig.isPeerVerifyEnabled()
                && securityConfig.isValid();
    }

    private static String emptyIfNull(String serverName) {
        return serverName == null ? "" : serverName;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static X509Certificate[] parseCertificateChain(byte[][] derChain)
            throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate[] chain = new X509Certificate[derChain.length];
        for (int i = 0; i < derChain.length; ++i) {
            byte[] encoded = derChain[i];
            // One null or zero-length entry fails the whole chain, which verifyInternal reports as
            // invalid_chain.
            if (encoded == null || encoded.length == 0) {
                throw new CertificateException("empty certificate");
            }
            ByteArrayInputStream input = new ByteArrayInputStream(encoded);
            Certificate certificate = factory.generateCertificate(input);
            // available() is non-zero when bytes remain after the parsed certificate, so each
            // entry must hold exactly one X.509 certificate with no trailing data.
            if (!(certificate instanceof X509Certificate) || input.available() != 0) {
                throw new CertificateException("invalid DER certificate");
            }
            chain[i] = (X509Certificate) certificate;
        }
        return chain;
    }

    /**
     * Single exit for every decision: reports accepted and rawCode with the connection context and
     * config, then returns accepted unchanged.
     */
    private boolean finish(boolean accepted, String rawCode) {
        try {
            QuicPathReporter reporter = migrationReporter;
            if (reporter != null) {
                reporter.reportSecurityResult(reporterConnection, securityConfig, accepted, rawCode);
            }
        } catch (Throwable ignored) {
            // 回调边界上的观测失败必须静默，否则会改变 native 信任判定结果。
        }
        return accepted;
    }
}
