/*
 * Checks and registers users who send a plain password, which the server digests and encodes with
 * CryptoHelper before comparing or storing it. Each method opens a Hibernate session from
 * HibernateCoordinator and closes it in a finally block. authenticate succeeds by finding a
 * CredentialStore row for the account and encoded digest, and registerUser saves a UserAccount and
 * then its CredentialStore in one transaction.
 */
package net.sf.pritelor.server.auth;

import java.util.Iterator;

import net.sf.pritelor.common.credentials.Credentials;
import net.sf.pritelor.common.credentials.SimpleCredentials;
import net.sf.pritelor.common.crypto.CryptoHelper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.exception.AuthenticationException;
import net.sf.pritelor.exception.SignupException;
import net.sf.pritelor.server.persistence.HibernateCoordinator;
import net.sf.pritelor.server.persistence.beans.CredentialStore;
import net.sf.pritelor.server.persistence.beans.UserAccount;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class SimpleDBAuthenticator implements Authenticator 
{
	public void authenticate(Credentials creds) throws AuthenticationException {
		// Only SimpleCredentials expose a plain password; other types or null fail here.
		if (!(creds instanceof SimpleCredentials))
			throw new AuthenticationException("Invalid credentials");
		
		SimpleCredentials credentials = (SimpleCredentials) creds;
		
		UserAccount userAccount = new UserAccount(credentials.getUsername());
		String password = credentials.getPassword();
		
		Session session = null;
		HibernateCoordinator hibernateCoord = HibernateCoordinator.getInstance();
		
		try {
			session = hibernateCoord.getSession();
			
			Query hqlQuery = session.createQuery("from CredentialStore credStore where credStore.userAccount=:userAccount and credStore.password=:password");
			hqlQuery.setEntity("userAccount", userAccount);
			// This digest-then-encode chain must match the one in registerUser exactly, or stored
			// passwords never match.
			hqlQuery.setString("password", CryptoHelper.getEncoded(CryptoHelper.digest(password)));
			
			Iterator iter = hqlQuery.iterate();
			
			if (iter == null || !iter.hasNext()) {
				throw new AuthenticationException("Invalid username/password");
			}
		} finally {
			hibernateCoord.closeSession(session);
		}
	}

	public void registerUser(Credentials creds) throws SignupException {
		if (!(creds instanceof SimpleCredentials))
			throw new SignupException("Invalid credentials");
		
		SimpleCredentials credentials = (SimpleCredentials) creds;
		
		UserAccount userAccount = new UserAccount(credentials.getUsername());
		
		CredentialStore credStore = new CredentialStore();
		credStore.setUserAccount(userAccount);
		credStore.setPassword(CryptoHelper.getEncoded(CryptoHelper.digest(credentials.getPassword())));
		
		Session session = null;
		HibernateCoordinator hibernateCoord = HibernateCoordinator.getInstance();
		
		try {
			session = hibernateCoord.getSession();
			
			Transaction tx = session.beginTransaction();
			// Flushing after each save writes the account row before the credential row that
			// refers to it, and makes constraint failures surface within this try.
			session.save(userAccount);
			session.flush();
			
			session.save(credStore);
			session.flush();
			tx.commit();
			
		} catch (Exception e) {
			Throwable cause = e.getCause();
			
			// Duplicate usernames are told apart only by the text "Duplicate entry" in the cause's
			// message, as reported by the database; anything else is logged before being wrapped.
			if (cause != null && cause.getMessage() != null && cause.getMessage().indexOf("Duplicate entry") > -1) 
				throw new SignupException("The specified username already exists", e);
			else {
				LoggerFactory.getAsyncLogger().error("An error occured during user registration", e);
				throw new SignupException("An error occured during user registration", e);
			}
		} finally {
			hibernateCoord.closeSession(session);
		}		
	}
}
