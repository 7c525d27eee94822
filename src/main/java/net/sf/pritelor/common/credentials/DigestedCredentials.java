package net.sf.pritelor.common.credentials;

import net.sf.pritelor.common.crypto.CryptoHelper;
import net.sf.pritelor.exception.CatchupException;

/**
 * Credentials that carry only the digest of the password,
 * never the password itself.
 */
public class DigestedCredentials implements Credentials {
	private String username;
	private byte[] passwdChecksum;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Keeps the digest of the given password; an empty
	 * password leaves no checksum.
	 */
	public void setPassword(String password) {
		passwdChecksum = (password == null || password.length() == 0) ? null : CryptoHelper.digest(password);
	}

	public byte[] getPasswdChecksum() {
		return passwdChecksum;
	}

	public void validate() throws CatchupException {
		if (username == null || username.trim().length() == 0 || passwdChecksum == null) {
			throw new CatchupException("Username and password must not be empty");
		}
	}
}
