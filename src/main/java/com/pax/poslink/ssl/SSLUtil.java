/*
 * Builds TLS trust from PEM certificates and from the platform's own trust store.
 * getSpecificTrustManagersFromPem loads each certificate of the stream into a fresh in-memory key
 * store and has the default trust manager factory make managers from it.
 * createSSLContextSpecificCertAndDefaultCert collects the X509 managers it is given, followed by
 * the platform's default ones, and installs one wrapper manager in a "TLS" context. The wrapper
 * accepts a chain as soon as any collected manager accepts it.
 */
package com.pax.poslink.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust managers for TLS links: from PEM certificates, and joined with the platform's own.
 */
public class SSLUtil {

    /** Trust managers that trust the certificates (CAs) of the PEM stream. */
    public static TrustManager[] getSpecificTrustManagersFromPem(InputStream pem)
            throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes an empty key store; setCertificateEntry throws KeyStoreException
        // on a store that was never loaded.
        keyStore.load(null, null);
        int i = 0;
        for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(pem)) {
            // Aliases ca0, ca1, ca2 … keep every certificate of the stream as its own entry.
            keyStore.setCertificateEntry("ca" + i++, certificate);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return factory.getTrustManagers();
    }

    /** A context trusting a peer that either the given trust managers or the platform's trust. */
    public static SSLContext createSSLContextSpecificCertAndDefaultCert(TrustManager[] specific)
            throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trusted certificates.
        factory.init((KeyStore) null);
        final List<X509TrustManager> managers = new ArrayList<>();
        // Given managers come first and platform managers second, so the given ones are tried
        // first. Managers that are not X509TrustManager are dropped, and a null array fails here
        // with NullPointerException.
        for (TrustManager[] group : new TrustManager[][] {specific, factory.getTrustManagers()}) {
            for (TrustManager manager : group) {
                if (manager instanceof X509TrustManager) {
                    managers.add((X509TrustManager) manager);
                }
            }
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                check(chain, authType, false);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                check(chain, authType, true);
            }

            private void check(X509Certificate[] chain, String authType, boolean server) throws CertificateException {
                // Starts as "no trust manager", so an empty list rejects every chain. Otherwise
                // the exception of the last manager that refused is thrown.
                CertificateException failure = new CertificateException("no trust manager");
                for (X509TrustManager manager : managers) {
                    try {
                        if (server) {
                            manager.checkServerTrusted(chain, authType);
                        } else {
                            manager.checkClientTrusted(chain, authType);
                        }
                        // The first manager that accepts ends the check. For example, a chain
                        // refused by the PEM managers but accepted by the platform returns on the
                        // platform manager.
                        return;
                    } catch (CertificateException e) {
                        failure = e;
                    }
                }
                throw failure;
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Issuers of all managers are joined in list order, and duplicates are kept.
                List<X509Certificate> issuers = new ArrayList<>();
                for (X509TrustManager manager : managers) {
                    for (X509Certificate issuer : manager.getAcceptedIssuers()) {
                        issuers.add(issuer);
                    }
                }
                return issuers.toArray(new X509Certificate[0]);
            }
        }}, null);
        return context;
    }
}
