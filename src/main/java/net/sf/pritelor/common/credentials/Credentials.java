/*
 * Declares a username and password holder whose validate method reports unacceptable values by
 * throwing CatchupException.
 */
package net.sf.pritelor.common.credentials;

import net.sf.pritelor.exception.CatchupException;

public interface Credentials {

	String getUsername();

	void setUsername(String username);

	void setPassword(String password);
	
	public void validate() throws CatchupException;
}
