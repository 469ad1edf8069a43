// Stands in for the renamed host-name matcher bundled with the SDK (RFC 2818 rules: DNS and IP
// subject alternative names, one-label wildcards); hands on to OkHttp's OkHostnameVerifier.
package hostname;

import java.security.cert.X509Certificate;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class HostnameMatcher {

    private HostnameMatcher() {
    }

    public static boolean matches(String host, X509Certificate certificate) {
        return OkHostnameVerifier.INSTANCE.verify(host, certificate);
    }
}
