package net.sf.pritelor.common.packet;

import java.util.Map;
import java.util.Set;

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
import net.sf.pritelor.server.conference.ConferenceSessionPool;

/**
 * When a user wants to start a conference he composes this packet and
 * sends it server. The server uses this object to send invitation
 * requests to the required clients.
 * 
 *
 */
public class ConferenceInvite implements AsyncTransaction {

    private Set<String> invitees;
    
    private String invitedBy;
    
    private String confSessionID;
    
    private String message;
    
    /**
     * Executed on client
     */
    @Override
    public void executeOnClient() {
        // A decline sends nothing back to the server.
        int userChoice = getUserChoice();
        if (userChoice == JOptionPane.YES_OPTION) {
            ConferenceInviteResponse response = new ConferenceInviteResponse(confSessionID);
            ClientInfoStore.getPeerSocketWrapper().dispatchPacket(response);
            
            // immediately display the conference session window
            InstantMessage im = new InstantMessage(InstantMessage.IMType.CONFERENCE_MSG);
            im.setSessionID(confSessionID);
            // Opens the conference window before the member list is fetched.
            InstantMessageProcessor.processMessage(im);
            
            // add self status
            GroupConversationMgr.getInstance().addMemberToConference(confSessionID,
                    ClientInfoStore.getPeerSocketWrapper().getUsername(), ClientInfoStore.getStatus());
            
            // add other pps who r already there
            GetConfMembersRequest getConfMembersReq = new GetConfMembersRequest(confSessionID);
            // Blocks until the server answers. The server answers only while the conference
            // session still exists.
            getConfMembersReq = (GetConfMembersRequest) 
                new SyncTransactionManager().sendRequestAndGetResponse(
                        getConfMembersReq,
                        ClientInfoStore.getPeerSocketWrapper());
            Map<String, ClientStatus> map = getConfMembersReq.getConfMembers();
            // Own name is removed because it was already added above with the local status.
            map.remove(ClientInfoStore.getPeerSocketWrapper().getUsername());
            GroupConversationMgr.getInstance().addMembersToConference(confSessionID,
                    map);
        }
    }
    
    /**
     * @return choice that user selected (Accept or decline)
     */
    private int getUserChoice() {
        // construct messages for dialog box
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(invitedBy);
        strBuf.append(Messages.getString("ConferenceInvite.0")); //$NON-NLS-1$
        String headertxt = strBuf.toString();
        
        // The same buffer is reused for the header, the invitee list and the footer.
        strBuf.setLength(0);
        
        // all other invitees except me
        for (String invitee : invitees) {
            // Own name is left out (case-insensitive). If nobody else remains, a fixed text is
            // shown instead of the list.
            if (!invitee.equalsIgnoreCase(ClientInfoStore.getPeerSocketWrapper().getUsername())) {
                strBuf.append(invitee);
                strBuf.append('\n');
            }
        }
        String textAreaTxt = 
            (strBuf.length() == 0) ?
                Messages.getString("ConferenceInvite.1") : strBuf.toString().trim(); //$NON-NLS-1$
        
        String footerText;
        // A null or empty message means the dialog gets no footer.
        if (message == null || message.equals("")) { //$NON-NLS-1$
            footerText = null;
        }
        else {
            strBuf.setLength(0);
            strBuf.append(invitedBy);
            strBuf.append(Messages.getString("ConferenceInvite.3")); //$NON-NLS-1$
            strBuf.append(message);
            footerText = strBuf.toString();
        }
        
        return UIHelper.showOptionDialog(headertxt, textAreaTxt,
                footerText, JOptionPane.YES_NO_OPTION, new String[] {
                        Messages.getString("ConferenceInvite.4"), //$NON-NLS-1$
                        Messages.getString("ConferenceInvite.5") }, //$NON-NLS-1$
                Messages.getString("ConferenceInvite.6")); //$NON-NLS-1$
    }
    
    /**
     * For every conference that is started a new pool entry
     * is made in ConferenceSessionPool
     */
    @Override
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
        // The inviter name is taken from the connection, not from the packet.
        invitedBy = peerSocketWrapper.getUsername();
        // A new session is created each time this packet reaches the server, before any invitation
        // is sent.
        ConferenceSessionPool.createNew(peerSocketWrapper, confSessionID);
        
        PeerSocketWrapper targetBuddy;
        // send invitation to each online buddy
        for (String buddy : invitees) {
            targetBuddy = SocketWrapperPool.getSocketWrapper(buddy);
            // Offline invitees are skipped, and nothing is stored for them. The inviter is
            // excluded by identity, so invitees may include him.
            if (targetBuddy != null && targetBuddy != peerSocketWrapper) {
                targetBuddy.dispatchPacket(this);
            }
        }
    }

    public void setSessionID(String sessionID) {
        this.confSessionID = sessionID;
    }
    /**
     * 
     * @param invitees included invitedBy or not -- doesnt matter
     */
    public void setInvitees(Set<String> invitees) {
        this.invitees = invitees;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
}
