/*
 * Invites a single user into an existing conference. The server stamps the inviter's name from the
 * connection and forwards the packet only if the invitee is online; otherwise the packet is
 * dropped. On the invitee's client a yes/no dialog is shown. Accepting sends a
 * ConferenceInviteResponse, opens the conference window, adds the local user, and then fills in
 * the members already present through a synchronous GetConfMembersRequest.
 */
package net.sf.pritelor.common.packet;

import java.util.Map;

import javax.swing.JOptionPane;

import net.sf.pritelor.client.ClientInfoStore;
import net.sf.pritelor.client.conversation.GroupConversationMgr;
import net.sf.pritelor.client.conversation.InstantMessageProcessor;
import net.sf.pritelor.client.ui.UIHelper;
import net.sf.pritelor.client.util.SyncTransactionManager;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.InstantMessage;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.server.SocketWrapperPool;

public class ConferenceJoinInvite implements AsyncTransaction {
    
    /**
     * Read only on the server, to find the target connection.
     */
    private String invitee;

    /**
     * Set on the server from the sender's connection, so the client never supplies it.
     */
    private String invitedBy;

    private String confSessionID;

    /**
     * executed on client
     */
    @Override
    public void executeOnClient() {
        int userChoice = getUserChoice();
        if (userChoice == JOptionPane.YES_OPTION) {
            ConferenceInviteResponse response = new ConferenceInviteResponse(confSessionID);
            ClientInfoStore.getPeerSocketWrapper().dispatchPacket(response);
            
            // immediately display the conference session window
            InstantMessage im = new InstantMessage(
                    InstantMessage.IMType.CONFERENCE_MSG);
            // A CONFERENCE_MSG with only the session id set is passed to the processor so that the
            // conference window gets displayed.
            im.setSessionID(confSessionID);
            InstantMessageProcessor.processMessage(im);
            
            // add self status
            GroupConversationMgr.getInstance().addMemberToConference(
                    confSessionID,
                    ClientInfoStore.getPeerSocketWrapper().getUsername(),
                    ClientInfoStore.getStatus());
            
            // add other pps who r already there
            GetConfMembersRequest getConfMembersReq = new GetConfMembersRequest(
                    confSessionID);
            // Blocks until the server replies; the returned object replaces the local request and
            // carries the members map.
            getConfMembersReq = (GetConfMembersRequest) new SyncTransactionManager()
                    .sendRequestAndGetResponse(getConfMembersReq,
                            ClientInfoStore.getPeerSocketWrapper());
            Map<String, ClientStatus> map = getConfMembersReq
                    .getConfMembers();
            // The local user was already added above with the local status, so that user's entry
            // is removed to avoid adding it twice.
            map.remove(ClientInfoStore.getPeerSocketWrapper().getUsername());
            GroupConversationMgr.getInstance().addMembersToConference(
                    confSessionID, map);
        }
    }

    /**
     * @return choice that user selected (Accept or decline)
     */
    private int getUserChoice() {
        // construct messages for dialog box
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(invitedBy);
        strBuf.append(Messages.getString("ConferenceJoinInvite.0")); //$NON-NLS-1$
        
        // Only a header line is shown, so the detail text and footer are passed as null.
        return UIHelper.showOptionDialog(strBuf.toString(), null, null,
                JOptionPane.YES_NO_OPTION, new String[] {
                        Messages.getString("ConferenceJoinInvite.1"), //$NON-NLS-1$
                        Messages.getString("ConferenceJoinInvite.2") }, //$NON-NLS-1$
                Messages.getString("ConferenceJoinInvite.3")); //$NON-NLS-1$
    }

    /**
     * Forwards the invitation to the invitee if he is online
     */
    @Override
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
        invitedBy = peerSocketWrapper.getUsername();
        
        // A null result means the invitee is not in the pool, and the invitation is then silently
        // dropped.
        PeerSocketWrapper inviteeWrapper = SocketWrapperPool.
            getSocketWrapper(invitee);
        if (inviteeWrapper != null) {
            inviteeWrapper.dispatchPacket(this);
        }
    }

    public void setSessionID(String sessionID) {
        this.confSessionID = sessionID;
    }

    public void setInvitee(String invitee) {
        this.invitee = invitee;
    }

}
