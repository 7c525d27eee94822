/*
 * Holds SSL settings behind read-only getters: the keystore location, password and type, the SSL
 * port, and how to treat invalid or untrusted certificates.
 */
package net.sf.pritelor.common.ssl;

import java.io.File;

public class SSLConfiguration {
	private String keystore;
	private String keystorePass;
	private boolean acceptInvalidCert;
	private int sslport;
	private UntrustedCertOption untrustedcert;

	public boolean isAcceptInvalidCert() {
		return acceptInvalidCert;
	}

	public enum UntrustedCertOption {
		ignore, prompt, fail;
	}

	private String storeType;

	public String getKeystorePass() {
		return keystorePass;
	}

	// facilitate System property usage as keystore file
	public File getKeystore() {
		if (keystore != null) {

			// Only the first "${...}" is expanded, and the result is written back to the field, so
			// it persists across calls. For example, "${user.home}/ks.jks" with user.home set to
			// "/home/u" becomes "/home/u/ks.jks". An unset property leaves the text unchanged.
			int startIndex = keystore.indexOf("${");
			int endIndex = keystore.indexOf("}");
			if (startIndex > -1 && endIndex > startIndex) {
				String sysPropKey = keystore.substring(startIndex + 2, endIndex);
				String sysPropValue = System.getProperty(sysPropKey);
				if (sysPropValue != null) {
					keystore = keystore.replace("${" + sysPropKey + "}", sysPropValue);
				}
			}
		}

		return keystore != null ? new File(keystore) : null;
	}

	public UntrustedCertOption getUntrustedCertOption() {
		return untrustedcert;
	}

	public String getStoreType() {
		return storeType;
	}

	public int getSSLPort() {
		return sslport;
	}

}
