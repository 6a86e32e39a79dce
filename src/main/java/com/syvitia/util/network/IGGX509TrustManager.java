/*
 * Wraps the platform's default X509 trust manager and forwards each check to it. The constructor
 * looks the manager up once and fails if the default factory yields none. After that, checking
 * client and server chains and listing accepted issuers all go to that one stored manager.
 */
package com.syvitia.util.network;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks server certificates against the platform's trusted certificates (the default
 * TrustManagerFactory, which also honours javax.net.ssl.trustStore on a JVM).
 */
public class IGGX509TrustManager implements X509TrustManager {

    private final X509TrustManager systemTrustManager;

    public IGGX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // Takes the first X509TrustManager the factory returns and ignores any other kind of
        // manager.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Throwing here keeps the field from ever being null, so the forwarding methods need no
        // check.
        if (found == null) {
            throw new KeyStoreException("no X509TrustManager");
        }
        systemTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the chain does not lead to a trusted issuer; the TLS
        // handshake then fails.
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }
}
