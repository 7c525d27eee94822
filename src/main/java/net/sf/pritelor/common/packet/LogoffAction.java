/*
 * Logoff packet: nothing happens on the client, and the server removes the sending connection's
 * username from the socket wrapper pool.
 */
package net.sf.pritelor.common.packet;

import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.server.SocketWrapperPool;

public class LogoffAction implements AsyncTransaction
{
    private static final long serialVersionUID = 1L;

    
    public void executeOnClient()
    {
        // Nothing to do at client side.
    }


    public void executeOnServer( PeerSocketWrapper peerSocketWrapper )
    {
        SocketWrapperPool.removeClient( peerSocketWrapper.getUsername() );
    }
}
