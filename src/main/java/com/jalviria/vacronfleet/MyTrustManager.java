/*
 * Builds a new TLS SSLContext on every call, trusting the default trust store, then stores it in a
 * shared static field and returns it.
 */
package com.jalviria.vacronfleet;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MyTrustManager {

    static SSLContext sslContext;
    /**
     * Exceptions are swallowed, so on failure the caller gets whatever the field holds: an earlier
     * context, null, or a context not yet initialized.
     */
    public static synchronized SSLContext getSSLContext() {
        try {
            sslContext = SSLContext.getInstance("TLS");
            // the certificates the phone trusts decide, as for any other connection
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            sslContext.init(null, tmf.getTrustManagers(),
                    new SecureRandom());
        } catch (Exception e) {
        }
        return sslContext;
    }

    }
