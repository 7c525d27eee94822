package net.sf.pritelor.common.packet;

import java.util.HashMap;
import java.util.Map;

import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.server.conference.ConferenceSession;
import net.sf.pritelor.server.conference.ConferenceSessionPool;

/**
 * This sync transaction is sent by client to server
 * to get the list of members in a conference.
 * It is typically sent by client, when the client tries
 * to show conference window and need to display the names 
 * of those who are already present in that conference
 * 
 *
 */
public class GetConfMembersRequest extends SyncTransaction {

    private final String sessionID;
    
    private Map<String, ClientStatus> membersMap;
    
    
    public GetConfMembersRequest(String sessionID) {
        this.sessionID = sessionID;
    }
    
    /**
     * Executed on server; replies only if the conference still exists
     */
    @Override
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
        // A fresh map is used on every run, so the reply holds only this session's members.
        membersMap = new HashMap<String, ClientStatus>();
        ConferenceSession session = ConferenceSessionPool.getSession(sessionID);
        // No packet is sent back when the session no longer exists.
        if (session != null) {
            session.populateMembers(membersMap);
            peerSocketWrapper.dispatchPacket(this);
        }
    }
    
    /**
     * 
     * @return map of conference members
     */
    public Map<String, ClientStatus> getConfMembers() {
        // Null until executeOnServer has run.
        return membersMap;
    }
    
}
