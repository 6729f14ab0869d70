package com.pax.poslink.ssl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust managers from PEM certificates, and a TLS context that trusts them as well as the platform's CAs.
 */
public class SSLUtil {

    public static TrustManager[] getSpecificTrustManagersFromPem(InputStream pem) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        int i = 0;
        for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(pem)) {
            keyStore.setCertificateEntry("ca" + i++, cert);
        }
        return trustManagers(keyStore);
    }

    /** A TLS context whose trust manager accepts a chain any of the given ones or the platform's accepts. */
    public static SSLContext createSSLContextSpecificCertAndDefaultCert(TrustManager[] specific) throws Exception {
        final List<X509TrustManager> all = new ArrayList<>();
        for (TrustManager tm : specific) {
            all.add((X509TrustManager) tm);
        }
        for (TrustManager tm : trustManagers(null)) {
            all.add((X509TrustManager) tm);
        }
        X509TrustManager combined = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws java.security.cert.CertificateException {
                throw new java.security.cert.CertificateException("client certificates are not accepted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws java.security.cert.CertificateException {
                java.security.cert.CertificateException last = null;
                for (X509TrustManager tm : all) {
                    try {
                        tm.checkServerTrusted(chain, authType);
                        return;
                    } catch (java.security.cert.CertificateException e) {
                        last = e;
                    }
                }
                throw last != null ? last : new java.security.cert.CertificateException("no trust manager");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                List<X509Certificate> issuers = new ArrayList<>();
                for (X509TrustManager tm : all) {
                    Collections.addAll(issuers, tm.getAcceptedIssuers());
                }
                return issuers.toArray(new X509Certificate[0]);
            }
        };
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, new TrustManager[]{combined}, null);
        return context;
    }

    private static TrustManager[] trustManagers(KeyStore keyStore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return factory.getTrustManagers();
    }
}
