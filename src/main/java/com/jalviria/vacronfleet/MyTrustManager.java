package com.jalviria.vacronfleet;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyTrustManager {

    static SSLContext sslContext;
    public static synchronized SSLContext getSSLContext() {
        try {
            sslContext = SSLContext.getInstance("TLS");
            // the certificates the phone trusts decide, as for any other connection
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager systemTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            X509TrustManager trustManager = new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    systemTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    systemTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return systemTrustManager.getAcceptedIssuers();
                }

            };

            sslContext.init(null, new TrustManager[] { trustManager },
                    new SecureRandom());
        } catch (Exception e) {
        }
        return sslContext;
    }

    }
