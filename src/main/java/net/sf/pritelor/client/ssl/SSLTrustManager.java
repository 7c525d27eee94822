package net.sf.pritelor.client.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;

import net.sf.pritelor.client.ui.ClientMain;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.ssl.CertAttributes;
import net.sf.pritelor.common.ssl.SSLConfiguration;
import net.sf.pritelor.common.ssl.SSLManager;

/**
 * Decides whether the client trusts the server's certificate chain: the
 * certificate must be valid now and issued for the server's host (unless
 * invalid certificates are accepted), and the chain must be trusted by the
 * default trust manager; a chain that it refuses is ignored, refused, or
 * shown to the user as the untrusted certificate option says. A root that
 * the user trusts is stored in the keystore.
 */
public class SSLTrustManager implements X509TrustManager {

    private final X509TrustManager defaultTM;

    private final String serverHostname;

    private final SSLConfiguration sslConfig;

    public SSLTrustManager(X509TrustManager defaultTM, String serverHostname, SSLConfiguration sslConfig) {
        this.defaultTM = defaultTM;
        this.serverHostname = serverHostname;
        this.sslConfig = sslConfig;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        X509Certificate cert = chain[0];
        CertAttributes attributes;
        try {
            attributes = new CertAttributes(cert.getSubjectDN().toString());
        } catch (javax.net.ssl.SSLException e) {
            throw new CertificateException(e);
        }

        if (!sslConfig.isAcceptInvalidCert()) {
            // expired or not yet valid
            cert.checkValidity();
            if (!serverHostname.equalsIgnoreCase(attributes.getCommonName())) {
                throw new CertificateException("The certificate was issued for "
                        + attributes.getCommonName() + ", not for " + serverHostname);
            }
        }

        try {
            defaultTM.checkServerTrusted(chain, authType);
        } catch (CertificateException | RuntimeException e) {
            // with no trusted certificate at all, the default trust manager throws a RuntimeException
            CertificateException refusal = new CertificateException("Untrusted certificate: " + e.getMessage(), e);
            switch (sslConfig.getUntrustedCertOption()) {
            case ignore:
                LoggerFactory.getAsyncLogger().warn("Accepting an untrusted certificate: " + e.getMessage());
                break;
            case prompt:
                int choice = JOptionPane.showConfirmDialog(ClientMain.getInstance().getFrame(),
                        "The server's certificate is not trusted:\n" + attributes + "\nTrust it?",
                        "Untrusted certificate", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (choice != JOptionPane.YES_OPTION) {
                    throw refusal;
                }
                try {
                    SSLManager.getInstance().trustRootCertificate(chain);
                } catch (net.sf.pritelor.exception.SSLException sslEx) {
                    throw new CertificateException(sslEx);
                }
                break;
            default: // fail
                throw refusal;
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTM.checkClientTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTM.getAcceptedIssuers();
    }
}
