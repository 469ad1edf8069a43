/*
 * Creates QUIC connections, each through a new QuicConnector that shares the factory's connection
 * pool, security resolver, options, handler and session id. Callers set options, handler and
 * session id with the chained setters, then call createConnection, and close shuts the shared pool
 * down. The static helpers turn a QUIC link address's verify domain into a SecurityConfig whose
 * trust manager checks server certificate chains against the platform default trust store for that
 * host.
 */
package com.netease.nimlib.net.quic;

import android.net.http.X509TrustManagerExtensions;
import android.util.SparseArray;

import com.netease.nimlib.net.transport.TransportPool;
import com.netease.nimlib.net.transport.core.TransportFuture;
import com.netease.nimlib.net.transport.core.TransportHandler;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.quic.QuicLinkAddress;
import com.netease.nimlib.quic.SecurityConfig;
import com.netease.nimlib.quic.SecurityConfigResolver;
import com.netease.nimlib.quic.SessionResumeCache;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class QuicConnectionFactory {
    /**
     * Guarded by synchronizing on the array itself and handed to each new connector by reference.
     */
    private final SparseArray<Object> options = new SparseArray<>();
    private final TransportPool pool;
    private TransportHandler handler;
    private long sessionId;
    private SecurityConfigResolver resolver;

    private static final SecurityConfig EMPTY_CONFIG = new SecurityConfig("", "", 0, null, "");

    /**
     * Addresses that are not QuicLinkAddress, or that have a blank verify domain, all get the same
     * shared EMPTY_CONFIG instance.
     */
    public static SecurityConfig resolveSecurityConfig(LinkAddress linkAddress) {
        if (!(linkAddress instanceof QuicLinkAddress)) {
            return EMPTY_CONFIG;
        }

        String verifyDomain = ((QuicLinkAddress) linkAddress).getQuicVerifyDomain();
        if (verifyDomain == null || verifyDomain.trim().isEmpty()) {
            return EMPTY_CONFIG;
        }

        // The trimmed domain is used for both of the first two fields, so " host " becomes "host"
        // in each.
        String domain = verifyDomain.trim();
        X509TrustManager trustManager = TrustManagerHolder.getDefault() == null
                ? null
                : new SystemTrustManager(TrustManagerHolder.getDefault(), domain);
        // When no default trust manager could be found, the config still has the domain but a null
        // trust manager and an empty label instead of "android-system".
        return new SecurityConfig(domain, domain, 1, trustManager, trustManager == null ? "" : "android-system");
    }

    public static final class SystemTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;
        private final String host;

        private SystemTrustManager(X509TrustManager delegate, String host) {
            this.delegate = delegate;
            this.host = host;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            this.delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // Passing the host makes the platform also check that the chain is valid for this
                // domain, not only that it is trusted.
                new X509TrustManagerExtensions(this.delegate).checkServerTrusted(chain, authType, this.host);
            } catch (IllegalArgumentException | SecurityException e) {
                // Both exceptions become CertificateException, so an unsupported trust manager
                // makes the check fail instead of escaping as an unchecked exception.
                throw new CertificateException("Android system trust manager does not support host-aware verification", e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return this.delegate.getAcceptedIssuers();
        }
    }

    public static final class TrustManagerHolder {
        /**
         * Set once when the holder class is first used, so the trust store lookup runs at most
         * once per class loader, and it stays null if that lookup failed.
         */
        private static final X509TrustManager DEFAULT_TRUST_MANAGER = getDefaultTrustManager();

        public static X509TrustManager getDefault() {
            return DEFAULT_TRUST_MANAGER;
        }
    }

    public static X509TrustManager getDefaultTrustManager() {
        return findDefaultTrustManager();
    }

    private static X509TrustManager findDefaultTrustManager() {
        try {
            // The first X509TrustManager from the platform default factory is returned; a
            // GeneralSecurityException or a factory without one gives null.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null); // null意味着使用系统默认keystore
            TrustManager[] managers = factory.getTrustManagers();
            for (TrustManager manager : managers) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException ignored) {
        }
        return null;
    }

    public QuicConnectionFactory() {
        this.pool = new ConnectionPool();
        this.resolver = new QuicHostBridge();
    }

    /**
     * A null value removes the option, so putting null clears an earlier setting.
     */
    public <T> QuicConnectionFactory putOption(int name, T value) {
        if (value == null) {
            synchronized(options) {
                options.remove(name);
            }
        } else {
            synchronized(options) {
                options.put(name, value);
            }
        }
        return this;
    }

    public QuicConnectionFactory setHandler(TransportHandler handler) {
        this.handler = handler;
        return this;
    }

    public QuicConnectionFactory setSessionId(long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public TransportFuture createConnection(LinkAddress linkAddress, ConnectionEventListener listener) {
        // prepare must run before open on the new connector; the returned future comes from open.
        return new QuicConnector(pool, listener, linkAddress, resolver, SessionResumeCache.getInstance()).prepare().open(linkAddress, options, handler, sessionId);
    }

    public void close() {
        if (this.pool != null) {
            // Shuts down the pool shared by every connection this factory created, not just one of
            // them.
            this.pool.shutdown();
        }
    }
}
