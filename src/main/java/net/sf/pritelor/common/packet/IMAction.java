/*
 * Carries an instant message. On the client it hands the message to the message processor. On the
 * server it stamps the sender and routes the message. Conference messages go to the session
 * matching the message's session ID and are dropped if no such session exists. Any other message
 * is handled once per target user: it is dispatched on that user's live connection, or, when none
 * is found, queued for later delivery.
 */
package net.sf.pritelor.common.packet;

import net.sf.pritelor.client.conversation.InstantMessageProcessor;
import net.sf.pritelor.common.InstantMessage;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.server.SocketWrapperPool;
import net.sf.pritelor.server.conference.ConferenceSession;
import net.sf.pritelor.server.conference.ConferenceSessionPool;
import net.sf.pritelor.server.persistence.ActionPersistQueue;
import net.sf.pritelor.server.persistence.beans.PersistentPacket;
import net.sf.pritelor.server.persistence.beans.UserAccount;

public class IMAction implements AsyncTransaction
{   
    private static final transient long serialVersionUID = -9095536299040026480L;

    private InstantMessage im;
    
    
    public InstantMessage getIM()
    {
        return im;
    }


    public void setIM( InstantMessage im )
    {
        this.im = im;
    }


    public void executeOnClient()
    {
         InstantMessageProcessor.processMessage(im);
    }


    public void executeOnServer( PeerSocketWrapper peerSocketWrapper )
    {
        // The sender is taken from the connection's username, so whatever the client put in the
        // from field is replaced.
        im.setFromUser( peerSocketWrapper.getUsername() );
        if ( im.getType() == InstantMessage.IMType.CONFERENCE_MSG )
        {
            ConferenceSession session = ConferenceSessionPool.getSession(im.getSessionID());
            if ( session != null )
            {
                session.process(this);
            }
        }
        else
        {
            String[] targetUsers = im.getTargetUsers();
            
            // The same action instance is dispatched or persisted for every target, so each
            // recipient receives the same message object state.
            for (String targetUser : targetUsers)
            {
                PeerSocketWrapper targetClient = SocketWrapperPool.getSocketWrapper(targetUser);
                
                if ( targetClient == null )
                {
                    // SHOCK messages to a user with no live connection are dropped rather than
                    // stored.
                    if ( !im.getType().equals( InstantMessage.IMType.SHOCK ) )
                    {
                        /* The target is offline. Hence store the message to be
                         * delivered at later point of time.
                         */
                        PersistentPacket perstPacket = new PersistentPacket();
                        // The whole action is stored rather than just the message, which is why
                        // OfflineMsgsQuery later finds IMAction instances in the stored map.
                        perstPacket.setAsyncTransactionObject(this);
                
                        UserAccount toAccount = new UserAccount(targetUser);
                        perstPacket.setUser(toAccount);
                        perstPacket.setTime( System.currentTimeMillis() );
                        ActionPersistQueue.getInstance().enqueue(perstPacket);
                    }
                }
                else
                {
                    targetClient.dispatchPacket(this);
                }
            }
        }
    }
}
