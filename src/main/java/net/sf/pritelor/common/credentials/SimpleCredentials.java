/*
 * Holds a username and a plain password; validate rejects a null or blank username and a null or
 * empty password.
 */
package net.sf.pritelor.common.credentials;

import net.sf.pritelor.exception.CatchupException;

/**
 * Credentials that carry the password as it is.
 */
public class SimpleCredentials implements Credentials {
	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void validate() throws CatchupException {
		// The username is trimmed but the password is not, so a username of "  " fails while a
		// password of "  " passes, having length 2.
		if (username == null || username.trim().length() == 0 || password == null || password.length() == 0) {
			throw new CatchupException("Username and password must not be empty");
		}
	}
}
