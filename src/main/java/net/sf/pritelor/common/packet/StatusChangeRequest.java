/*
 * Status-change packet holding the status the user chose. The client side does nothing, and the
 * server records that status in the socket wrapper pool under the sending connection's username.
 */
package net.sf.pritelor.common.packet;

import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.server.SocketWrapperPool;

public class StatusChangeRequest implements AsyncTransaction
{
    /**
     * The status that the user wants to set.
     */
    private ClientStatus status;
    
    /**
     * The status is fixed here; there is no setter.
     */
    public StatusChangeRequest( ClientStatus status )
    {
        this.status = status;
    }
    
    public ClientStatus getStatus()
    {
        return this.status;
    }
    
    public void executeOnClient()
    {
        /*
         * Nothing to do at client side.
         */
    }

    public void executeOnServer( PeerSocketWrapper peerSocketWrapper )
    {
        SocketWrapperPool.setClientStatus(peerSocketWrapper.getUsername(), this.status);
    }
}
