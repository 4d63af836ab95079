package com.sap.cloud.mobile.foundation.authentication;

import android.util.Pair;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * The SslClientAuth class provides a way to use a CertificateProvider to provide
 * an SSLSocketFactory and trust manager that will respond to certificate
 * requests during a SSL handshake.
 */
public class SslClientAuth {

    /**
     * Holds the per-host:port key cache; shared by every connection made with socketFactory.
     */
    final private DelegatingKeyManager keyManager;
    final private SSLSocketFactory socketFactory;
    final private X509TrustManager trustManager;
    final private CertificateProvider certificateProvider;

    public SslClientAuth(CertificateProvider certificateProvider) {
        this.certificateProvider = certificateProvider;

        // Use the system default trust manager.
        try {

            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);

            TrustManager[] trustManagers = factory.getTrustManagers();
            // Only a single X509 trust manager is accepted, so getTrustManager() returns the one
            // the socket factory actually uses.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            // Install our key manager into a context that uses the system default trust manager.
            keyManager = new DelegatingKeyManager(certificateProvider);
            KeyManager[] managers = new KeyManager[1];
            managers[0] = keyManager;
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(managers, trustManagers, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
            trustManager = (X509TrustManager) trustManagers[0];

        } catch (GeneralSecurityException e) {
            // this should never happen
            throw new AssertionError(e);
        }
    }

    /**
     * Returns an SSLSocketFactory using a DelegatingKeyManager.
     */
    public SSLSocketFactory getSslSocketFactory() {
        return socketFactory;
    }

    /**
     * Returns the trust manager used by the {@link #getSslSocketFactory()}
     */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * Removes a session authentication from the cache and invokes
     * the CertificateProvider.clear() method when it is no longer needed.
     *
     * @param host SSL hostname.
     * @param port SSL port.
     */
    public void clear(String host, int port) {
        // Drops the cached key and chain first, so the next handshake to this host:port asks the
        // provider again.
        keyManager.clear(host, port);
        certificateProvider.clear(host, port);
    }

    /**
     * Forces clearing of all connection state and cached certificates from
     * the provider, clearing the entire session.
     */
    public void clear() {
        keyManager.clear();
        certificateProvider.clear();
    }

    /**
     * Returns the client certificate private key used for a session with a specified server.
     *
     * @param host Host name of server, i.e. from HttpsUrl.host().
     * @param port Host port of server, i.e. from HttpsUrl.port().
     * @return Client authentication private key.
     */
    public PrivateKey getSessionPrivateKey(String host, int port) {
        // Returns null when no handshake with this host:port has chosen a certificate, or after
        // clear().
        return keyManager.getPrivateKey(keyManager.getCacheKey(host, port));
    }

    /**
     * Gets client certificate chain used for a session with a specified server.
     *
     * @param host Host name of server, i.e. from HttpsUrl.host().
     * @param port Host port of server, i.e. from HttpsUrl.port().
     * @return  Client authentication certificate chain.
     */
    public X509Certificate[] getSessionCertificate(String host, int port) {
        return keyManager.getCertificateChain(keyManager.getCacheKey(host, port));
    }

    /**
     * Returns SslClientAuth instance that accesses system certificate store.
     *
     * @return system SslClientAuth instance.
     */
    public static SslClientAuth system() {
        return new SslClientAuth(new SystemCertificateProvider());
    }

    /**
     * Returns SslClientAuth instance that accesses system certificate store.
     *
     * @param aliasStore The store to load from
     * @return system SslClientAuth instance.
     */
    public static SslClientAuth system(SystemCertificateProvider.AliasStore aliasStore) {
        return new SslClientAuth(new SystemCertificateProvider(aliasStore));
    }

    /**
     * Asks the CertificateProvider for a client certificate during the TLS handshake and caches
     * the answer under "host:port". The cache is a synchronized map.
     */
    private static class DelegatingKeyManager extends X509ExtendedKeyManager {

        final private CertificateProvider provider;
        private final Map<String, Pair<PrivateKey, X509Certificate[]>> authCache = Collections.synchronizedMap(new HashMap<>());

        public DelegatingKeyManager(CertificateProvider provider) {
            this.provider = provider;
        }

        /**
         * Clears all cached certificates.  This just clears the cache, the
         * CertificateProvider is not notified in any way.
         */
        public void clear() {
            authCache.clear();
        }

        /**
         * Removes a cached authentication.
         *
         * @param host SSL host name
         * @param port SSL port
         */
        public void clear(String host, int port) {
            authCache.remove(getCacheKey(host, port));
        }

        /**
         * Returns cache key for an SSL host and port.
         *
         * @param host SSL host name.
         * @param port SSL port number.
         * @return Key for Certificate cache lookup.
         */
        private String getCacheKey(String host, int port) {
            // The alias is the cache key, e.g. "example.com:443"; the TLS stack passes it back to
            // getCertificateChain and getPrivateKey.
            return host + ":" + port;
        }

        /**
         * Uses the provider to request a certificate.
         * @return if successful, a pair of the key and certificate.
         */
        private Pair<PrivateKey, X509Certificate[]> requestCertificate(
                final String[] keyTypes, Principal[] issuers, String hostName, int port) {

            // A one-element array lets the callback hand the pair back to this thread.
            final Pair[] pairs = new Pair[1];

            final CountDownLatch latch = new CountDownLatch(1);
            CertificateRequestCallback callback = new CertificateRequestCallback() {
                @Override
                public void proceed(PrivateKey key, X509Certificate[] chain) {
                    pairs[0] = Pair.create(key, chain);
                    latch.countDown();
                }

                @Override
                public void ignore() {
                    latch.countDown();
                }
            };

            CertificateRequest request = new CertificateRequest(callback, keyTypes, issuers, hostName, port);

            // The provider may answer on any thread; this thread blocks until proceed() or
            // ignore() is called, and never returns if neither is.
            provider.onCertificateRequest(request);

            try {
                latch.await();
                // Stays null when ignore() was called, so no client certificate is sent.
                return pairs[0];
            } catch (InterruptedException e) {
                // this should never happen.
            }
            // Also reached on interrupt, which is swallowed and treated as no certificate.
            return null;
        }

        /**
         * Provides an alias key (composed of host and port) and uses the CertificateProvider
         * to populate the cache with certificate and private key.
         */
        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            // Without a socket no host is known, so no certificate is offered.
            if (socket != null) {
                String hostName = socket.getInetAddress().getHostName();
                int port = socket.getPort();
                String key = getCacheKey(hostName, port);

                // If there is an existing authentication for the key, the alias is returned directly.
                if (authCache.containsKey(key)) {
                    // Repeat handshakes with the same host:port reuse the cached pair without
                    // asking the provider again.
                    return key;
                }

                Pair<PrivateKey, X509Certificate[]> pair =
                        requestCertificate(keyType, issuers, hostName, port);

                // A refusal is not cached, so the next handshake asks the provider again.
                if (pair != null) {
                    authCache.put(key, pair);
                    return key;
                }
            }
            return null;
        }

        /**
         * Finds the cached CertificateChain for a cache key.
         *
         * @param alias Cache key of the certificate chain.
         * @return X509Certificate[] chain or {@code null} if cache miss.
         */
        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            Pair<PrivateKey, X509Certificate[]> pair = authCache.get(alias);
            return pair != null ? pair.second : null;
        }

        /**
         * Finds the PrivateKey for a cache key.
         *
         * @param alias Cache key of the client certificate.
         * @return PrivateKey or {@code null} if cache miss.
         */
        @Override
        public PrivateKey getPrivateKey(String alias) {
            Pair<PrivateKey, X509Certificate[]> pair = authCache.get(alias);
            return pair != null ? pair.first : null;
        }

        // Other methods are not supported.
        @Override
        public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final String[] getClientAliases(String keyType, Principal[] issuers) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final String[] getServerAliases(String keyType, Principal[] issuers) {
            throw new UnsupportedOperationException();
        }
    }
}
