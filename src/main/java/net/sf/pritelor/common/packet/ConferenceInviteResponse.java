package net.sf.pritelor.common.packet;

import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.server.conference.ConferenceSession;
import net.sf.pritelor.server.conference.ConferenceSessionPool;

/**
 * Sent by a client that accepts a conference invitation. The server
 * adds the sender to the conference, which tells the members already there.
 * 
 */
public class ConferenceInviteResponse implements AsyncTransaction {

    private final String sessionID;

    public ConferenceInviteResponse(String sessionID) {
        this.sessionID = sessionID;
    }

    @Override
    public void executeOnClient() {
    }

    @Override
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
        ConferenceSession session = ConferenceSessionPool.getSession(sessionID);
        if (session != null) {
            session.addToSession(peerSocketWrapper);
        }
    }
}
