package net.sf.pritelor.common.packet;

import net.sf.pritelor.client.ui.BuddiesPanel;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.server.SocketWrapperPool;

/**
 * Instance of this packet object is created on client side, executed on
 * server, and again returned back to client where the buddy status is
 * displayed.
 * 
 * This packet object is used to query the status of a buddy that the client
 * has.
 * 
 *
 */
public class BuddyStatusQuery implements AsyncTransaction {

    private static final long serialVersionUID = 1L;

    private String buddyUsername;
    
    private ClientStatus status;

    public void executeOnClient() {
        BuddiesPanel.getInstance().setBuddyStatus(buddyUsername, status);
    }

    /**
     * The same object goes back to the asking client with status filled in.
     */
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
        // lets see if this client is currently logged in
        PeerSocketWrapper remoteUser = SocketWrapperPool.getSocketWrapper(buddyUsername);
        // A buddy set to INVISIBLE is reported as OFFLINE, the same as one not logged in, so the
        // asker cannot tell the two apart.
        if (remoteUser != null && remoteUser.getStatus() != ClientStatus.INVISIBLE) {
            status = remoteUser.getStatus();
        }
        else {
            status = ClientStatus.OFFLINE;
        }
        peerSocketWrapper.dispatchPacket(this);
    }

    public void setBuddyUsername(String buddyUsername) {
        this.buddyUsername = buddyUsername;
    }

}
