/*
 * Loads an Authenticator implementation by class name through reflection and keeps it in one
 * process-wide factory. The first getInstance call fixes the engine, and later calls get that same
 * factory.
 */
package net.sf.pritelor.server.auth;

import net.sf.pritelor.exception.CatchupException;

public class AuthFactory {
	private static AuthFactory instance = null; 
	
	private Authenticator authInstance;
	
	private AuthFactory(String authEngine) throws CatchupException
	{
		try {
			// The class needs a public no-argument constructor; failures to load or instantiate it
			// are wrapped in a CatchupException.
			Class authClass = Class.forName(authEngine);
			Object authClassObj = authClass.newInstance();
			
			if (!(authClassObj instanceof Authenticator))
				throw new CatchupException("The specified authEngine " + authEngine + " is not a valid Authenticator type");

			this.authInstance = (Authenticator) authClassObj;
		} catch (Exception e) {
			throw new CatchupException("An error occured while fetching specified authenticator", e); 
		}
	}
	
	public static AuthFactory getInstance(String authEngine) throws CatchupException
	{
		synchronized (AuthFactory.class)
		{
			// authEngine is read only while no instance exists; after that, a different name is
			// ignored.
			if (instance == null)
			{
				instance = new AuthFactory(authEngine);
			}
			
			return instance;
		}
	}

	public Authenticator getAuthInstance() {
		return authInstance;
	}

}
