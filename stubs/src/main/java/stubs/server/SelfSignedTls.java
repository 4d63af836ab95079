/*
 * Part of the stand-in for the mobile services server (see MobileServicesServer): the TLS material a real
 * server gets from a certificate authority, made here by a throw-away test CA (BouncyCastle, already a
 * dependency of the project). It gives the server's SSL context (certificate for 127.0.0.1 and
 * localhost) for new MobileServicesServer(appId, tls.serverContext()), the trust a client needs, and
 * client certificates for certificate sign-in (the user's SignInServer.User.certificateSubject names
 * the certificate's CN).
 *
 * Code that uses the platform's default trust (the SDK's SslClientAuth, the plain OkHttpClient of the
 * well-known configuration lookup) trusts the server after trustInThisJvm().
 */
package stubs.server;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SelfSignedTls {

    /** A client certificate with its private key. */
    public static final class ClientCertificate {
        public final PrivateKey privateKey;
        public final X509Certificate[] chain;

        ClientCertificate(PrivateKey privateKey, X509Certificate[] chain) {
            this.privateKey = privateKey;
            this.chain = chain;
        }
    }

    private static final char[] PASSWORD = "changeit".toCharArray();

    public final X509Certificate caCertificate;
    private final KeyPair caKeys;
    private final KeyPair serverKeys;
    private final X509Certificate serverCertificate;
    private long serial = System.currentTimeMillis();

    public SelfSignedTls() {
        try {
            caKeys = newKeyPair();
            X500Name ca = new X500Name("CN=MobileServicesServer test CA");
            caCertificate = sign(ca, ca, caKeys.getPublic(), true, null);
            serverKeys = newKeyPair();
            serverCertificate = sign(new X500Name("CN=127.0.0.1"), ca, serverKeys.getPublic(), false,
                    new GeneralNames(new GeneralName[]{
                            new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                            new GeneralName(GeneralName.dNSName, "localhost")}));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's SSL context: its certificate, and trust in the client certificates of this CA. */
    public SSLContext serverContext() {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("server", serverKeys.getPrivate(), PASSWORD,
                    new X509Certificate[]{serverCertificate, caCertificate});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), new TrustManager[]{trustManager()}, new SecureRandom());
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A trust manager that trusts this CA (for OkHttpClient.Builder.sslSocketFactory). */
    public X509TrustManager trustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore());
            return (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A socket factory that trusts this CA and presents no client certificate. */
    public SSLSocketFactory clientSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager()}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues a client certificate with the given common name (CN). */
    public synchronized ClientCertificate issueClientCertificate(String commonName) {
        try {
            KeyPair keys = newKeyPair();
            X509Certificate cert = sign(new X500Name("CN=" + commonName), new X500Name("CN=MobileServicesServer test CA"),
                    keys.getPublic(), false, null);
            return new ClientCertificate(keys.getPrivate(), new X509Certificate[]{cert, caCertificate});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes this JVM's default trust (javax.net.ssl.trustStore) trust this CA, beside nothing else:
     * writes a PKCS12 trust store to a temporary file and points the system properties at it.
     */
    public void trustInThisJvm() {
        try {
            File file = File.createTempFile("mobileservices-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                trustStore().store(out, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private KeyStore trustStore() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", caCertificate);
        return trust;
    }

    private X509Certificate sign(X500Name subject, X500Name issuer, PublicKey key, boolean isCa,
                                 GeneralNames altNames) throws Exception {
        long now = System.currentTimeMillis();
        // Serials start at the construction-time millisecond clock and rise by one per
        // certificate, the CA taking the first. Validity runs from one hour before signing to 365
        // × 24 × 3,600,000 = 31,536,000,000 ms after it.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial++),
                new Date(now - 3_600_000L), new Date(now + 365L * 24 * 3_600_000L), subject, key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        if (altNames != null) builder.addExtension(Extension.subjectAlternativeName, false, altNames);
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }
}
