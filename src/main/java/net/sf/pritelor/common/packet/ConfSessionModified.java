/*
 * A server-to-client notice that one member has joined or left a conference; executeOnClient
 * applies the change to the client's group conversation manager, and executeOnServer does nothing.
 */
package net.sf.pritelor.common.packet;

import net.sf.pritelor.client.conversation.GroupConversationMgr;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;

/**
 * Notifies a client that a member has joined or left a conference.
 * 
 *
 */
public class ConfSessionModified implements AsyncTransaction {

    public static enum Modification {MEMBER_JOINED, MEMBER_LEFT};
    
    private final String sessionID;
    
    private final String member;
    
    private final ClientStatus status;
    
    private final Modification modification;
    
    public ConfSessionModified(String sessionID, String member,
            Modification modification, ClientStatus status) {
        this.sessionID = sessionID;
        this.member = member;
        this.modification = modification;
        this.status = status;
    }
    /**
     * Executed on client
     */
    @Override
    public void executeOnClient() {
        // Only the two enum values are handled; a null modification would throw
        // NullPointerException at the switch.
        switch (modification) {
        case MEMBER_JOINED:
            // Only joins use status; for MEMBER_LEFT it is ignored.
            GroupConversationMgr.getInstance().addMemberToConference(sessionID, member, status);
            break;
        case MEMBER_LEFT:
            GroupConversationMgr.getInstance().removeMemberFromConference(sessionID, member);
            break;            
        }
    }

    @Override
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
    }
    
}
