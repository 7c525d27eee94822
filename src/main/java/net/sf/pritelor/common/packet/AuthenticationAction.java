/*
 * Handles a client's sign-in on the server: executeOnServer checks the carried credentials through
 * the configured authenticator, records the username and status on the connection, and registers
 * the connection in the shared socket wrapper pool. Before registering, any connection already
 * pooled under the same username is forced off, and each online buddy is tied to the new
 * connection. The same object, with auth and reason filled in, is then sent back to the client as
 * the reply, and a failed attempt ends with the connection cleaned.
 */
package net.sf.pritelor.common.packet;

import java.util.List;

import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.ConfigFactory;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.credentials.Credentials;
import net.sf.pritelor.common.interceptor.NonInterceptable;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.exception.AuthenticationException;
import net.sf.pritelor.exception.DataAccessException;
import net.sf.pritelor.server.SocketWrapperPool;
import net.sf.pritelor.server.auth.AuthFactory;
import net.sf.pritelor.server.auth.Authenticator;
import net.sf.pritelor.server.config.ServerConfiguration;
import net.sf.pritelor.server.persistence.DataAccessor;

/**
 * This object represent an authentication request sent by 
 * the client to authenticate itself on the catchup server.
 * 
 *
 */
@SuppressWarnings("nls")
public class AuthenticationAction extends SyncTransaction implements
        NonInterceptable {

    private static final long serialVersionUID = -5579525048052305217L;

    private Credentials credentials;

    private ClientStatus status;

    /**
     * Becomes true only once authenticate returns without throwing; any later exception in
     * executeOnServer sets it back to false.
     */
    private boolean auth = false;

    /**
     * Holds the failure text sent back to the client; it stays null on success.
     */
    private String reason;

    /**
     * Static, so every AuthenticationAction shares one monitor and concurrent logins run the pool
     * check and add one at a time.
     */
    private static final transient Object lock = new Object();

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
        try {
            ServerConfiguration conf = (ServerConfiguration) 
                ConfigFactory.getInstance().getConfiguration();
            // The authenticator is looked up on each request from the authenticator setting of the
            // server configuration.
            Authenticator authenticator = AuthFactory.getInstance(conf
                    .getAuthenticator()).getAuthInstance();
            // A rejection throws AuthenticationException and jumps to the first catch, so nothing
            // is written to the wrapper and auth stays false.
            authenticator.authenticate(credentials);
            auth = true;

            // write auth related info to PeerSocketWrapper
            peerSocketWrapper.setUsername(credentials.getUsername());
            // The status is the one the client placed in this packet.
            peerSocketWrapper.setStatus(status);
            // authentication complete
            
            // only a socket wrapper that is not cleaned is added to the pool
            if (!peerSocketWrapper.isCleaned()) {
                // lock provides atomicity around socket wrapper pool, not any
                // specific socket wrapper
                synchronized (lock) {
                    // check if the user has already logged on
                    if (SocketWrapperPool
                            .getSocketWrapper(credentials.getUsername()) != null) {
                        // we have to logoff earlier client
                        SocketWrapperPool.forceLogoffClient(credentials
                                .getUsername(), Messages.getString("AuthenticationAction.0")); //$NON-NLS-1$
                    }
                    // A DataAccessException here falls into the generic catch below, which sets
                    // auth back to false even though the username and status are already on the
                    // wrapper.
                    tieBuddies(peerSocketWrapper);
                    SocketWrapperPool.addClient(peerSocketWrapper);
                }
            }
        }
        catch (AuthenticationException e) {
            // An expected rejection: the exception's own message becomes the reason the client
            // sees.
            auth = false;
            setReason(e.getMessage());
        }
        catch (Exception e) {
            // Any other failure, such as configuration, database or pool errors, is logged and
            // replaced by a generic message.
            auth = false;
            LoggerFactory.getAsyncLogger().error(e);
            setReason(Messages.getString("AuthenticationAction.1")); //$NON-NLS-1$
        }
        // The reply goes out for both success and failure, so the client learns auth and reason,
        // unless the wrapper has already been cleaned.
        if(!peerSocketWrapper.isCleaned()) {
        	peerSocketWrapper.dispatchPacket(this);
        }
        
        // Cleaning comes after the dispatch so that the failure reply is sent before the
        // connection is torn down.
        if (!auth) {
            peerSocketWrapper.clean();
        }
    }

    /**
     * This method is used to tie buddies of the newly connected client.
     * 
     */
    private void tieBuddies(PeerSocketWrapper peerWrapper)
     throws DataAccessException {
        // Stays null if the constructor throws, which the finally block checks for.
        DataAccessor accessor = null;

        try {
            accessor = new DataAccessor();
            List<String> buddyList = accessor
                    .getBuddyList(credentials.getUsername());
            PeerSocketWrapper buddy;
            // Offline buddies have no pool entry and are skipped; each online buddy is tied to the
            // new connection.
            for (String buddyUsername : buddyList) {
                buddy = SocketWrapperPool.getSocketWrapper(buddyUsername);
                if (buddy != null) {
                    buddy.tie(peerWrapper);
                }
            }
        }
        finally {
            // The accessor is released whether or not getBuddyList throws.
            if (accessor != null) {
                accessor.clean();
            }
        }
    }

    public boolean isAuth() {
        return auth;
    }

    public String getReason() {
        return reason;
    }

    public void setStatus(ClientStatus status) {
        this.status = status;
    }

    public ClientStatus getStatus() {
        return status;
    }
}
