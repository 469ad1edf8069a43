/*
 * Checks a certificate against a server name by returning HostnameMatcher.matches unchanged, and
 * serves as QuicCertificateVerifier's default name check.
 */
package com.netease.nimlib.quic;

import java.security.cert.X509Certificate;

public final class DefaultCertificateNameVerifier
        implements QuicCertificateVerifier.CertificateNameVerifier {
    @Override
    public boolean verify(String serverName, X509Certificate certificate) {
        return hostname.HostnameMatcher.matches(serverName, certificate);
    }
}
