package net.sf.pritelor.common.packet;

import net.sf.pritelor.client.conversation.GroupConversationMgr;
import net.sf.pritelor.client.ui.BuddiesPanel;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;

/**
 * This message is sent by server to notify that status of one of its buddies
 * has changed.
 * 
 * 
 */
public class BuddyStatusChanged implements AsyncTransaction {

    private String username;
    
    private ClientStatus status;
    
    public BuddyStatusChanged(String username, ClientStatus status) {
        this.username = username;
        this.status = status;
    }
        
    /**
     * Updates both the buddy list and any group conversation the buddy takes part in.
     */
    public void executeOnClient() {
        BuddiesPanel.getInstance().setBuddyStatus(username, status);

        // update group-chat status as well
        GroupConversationMgr.getInstance().setBuddyStatus(username, status);
    }

    /**
     * The server does nothing with this packet; it only carries a status to the client.
     */
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {}

}
