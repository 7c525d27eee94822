/*
 * Contract for pluggable login checks: authenticate returns normally on success and signals
 * rejection by throwing, while registerUser creates an account or throws.
 */
package net.sf.pritelor.server.auth;

import net.sf.pritelor.common.credentials.Credentials;
import net.sf.pritelor.exception.AuthenticationException;
import net.sf.pritelor.exception.SignupException;

public interface Authenticator 
{
	public void authenticate(Credentials creds) throws AuthenticationException;
	public void registerUser(Credentials creds) throws SignupException;
}
