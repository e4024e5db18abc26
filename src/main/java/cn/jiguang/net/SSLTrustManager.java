/*
 * Checks certificate chains against a single CA parsed from PEM text. The constructor loads that
 * certificate into an empty in-memory key store and takes the platform's default X509 trust
 * manager for it; each check then delegates to that manager.
 */
package cn.jiguang.net;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Trusts server chains that lead to the given PEM certificate. */
public final class SSLTrustManager implements X509TrustManager {

    private X509TrustManager trustManager;

    public SSLTrustManager(String certificate) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // generateCertificate accepts the PEM text as given, headers included.
            X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certificate.getBytes()));
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            // The store holds only this entry, so only chains leading to it pass.
            keyStore.setCertificateEntry("ca", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // If several X509 managers come back, the last one is kept.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            // On any failure the manager stays null, and every check below throws
            // CertificateException, so all chains are refused.
            trustManager = null;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (trustManager == null) {
            throw new CertificateException("no trusted certificate");
        }
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (trustManager == null) {
            throw new CertificateException("no trusted certificate");
        }
        trustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // With no manager, no issuers are offered.
        return trustManager == null ? new X509Certificate[0] : trustManager.getAcceptedIssuers();
    }
}
