package com.jalviria.vacronfleet;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class MyTrustManager {

    static SSLContext sslContext;
    public static SSLContext getSSLContext() {
        try {
            sslContext = SSLContext.getInstance("TLS");

            X509TrustManager easyTrustManager = new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) {

                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

            };

            sslContext.init(null, new TrustManager[] { easyTrustManager },
                    new SecureRandom());
        } catch (Exception e) {
        }
        return sslContext;
    }

    }
