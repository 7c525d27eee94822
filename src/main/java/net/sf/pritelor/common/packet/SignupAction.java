/*
 * Signup request that the server answers by sending itself back. The server reads its
 * configuration, obtains the configured authenticator and registers the supplied credentials.
 * Success sets the accepted flag. A SignupException reports its own message as the reason, and a
 * CatchupException reports a fixed generic reason. The reply is sent only if the connection is not
 * already cleaned, and the connection is cleaned afterwards in every case that reaches the end.
 */
package net.sf.pritelor.common.packet;

import net.sf.pritelor.common.ConfigFactory;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.credentials.Credentials;
import net.sf.pritelor.common.interceptor.NonInterceptable;
import net.sf.pritelor.exception.CatchupException;
import net.sf.pritelor.exception.SignupException;
import net.sf.pritelor.server.auth.AuthFactory;
import net.sf.pritelor.server.auth.Authenticator;
import net.sf.pritelor.server.config.ServerConfiguration;

public class SignupAction extends SyncTransaction implements NonInterceptable
{   
    private static final long serialVersionUID = -5579525048052305217L;

    // The credentials used for registration process
    private Credentials credentials;
    
    // Whether the signup request has been accepted by the server.
    private boolean accepted = false;
    
    // If accepted is false, then the reason for which the signup has been denied
    private String reason;
    
    
    public void setReason( String reason )
    {
        this.reason = reason;
    }
    
    
    public void setCredentials( Credentials credentials )
    {
        this.credentials = credentials;
    }

    
    public void executeOnServer( PeerSocketWrapper peerSocketWrapper )
    {
        try
        {
            ServerConfiguration conf = ( ServerConfiguration )
                ConfigFactory.getInstance().getConfiguration();
            Authenticator authenticator =
                AuthFactory.getInstance( conf.getAuthenticator() ).getAuthInstance();
            authenticator.registerUser( credentials );
            // Reached only when registerUser returns without throwing, so accepted is true only
            // after a completed registration.
            accepted = true;
        }
        catch ( SignupException e )
        {
            accepted = false;
            setReason( e.getMessage() );
        }
        catch ( CatchupException e )
        {
            accepted = false;
            // The underlying error text is not passed back to the client, only this fixed message.
            setReason( "User registration error" );
        }
        
        if ( !peerSocketWrapper.isCleaned() )
        {
            peerSocketWrapper.dispatchPacket( this );
        }

        // Runs even when the reply was skipped because the connection was already cleaned.
        peerSocketWrapper.clean();
    }
    
    
    public boolean isAccepted()
    {
        return accepted;
    }
    
    
    public Credentials getCredentials()
    {
        return credentials;
    }
    
    
    public String getReason()
    {
        return reason;
    }
}
