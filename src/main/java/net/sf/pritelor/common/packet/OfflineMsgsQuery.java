/*
 * Fetches and replays what was stored for a user while they were offline. On the server it
 * replaces its map with every persisted transaction for the connection's username and sends itself
 * back over the same connection. On the client it walks that map, marks each IMAction's message as
 * offline with the stored time as its sent time, and hands it to the message processor. Any other
 * transaction type runs its own client logic. A persistence failure is only logged, so no reply is
 * sent.
 */
package net.sf.pritelor.common.packet;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.pritelor.client.conversation.InstantMessageProcessor;
import net.sf.pritelor.common.InstantMessage;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.exception.PersistenceException;
import net.sf.pritelor.server.persistence.ActionPersistQueue;

public class OfflineMsgsQuery implements AsyncTransaction
{
    private static final long serialVersionUID = 218100979580096018L;
    
    /**
     * Maps each stored transaction to its stored time; the server assignment replaces this map
     * entirely.
     */
    Map< AsyncTransaction, Long > asyncTxDateMap = new LinkedHashMap< AsyncTransaction, Long >();

    public void executeOnClient()
    {
        Iterator< AsyncTransaction > iter = asyncTxDateMap.keySet().iterator();
        
        while ( iter.hasNext() )
        {
            AsyncTransaction asyncTransaction = iter.next();
            
            if ( asyncTransaction instanceof IMAction )
            {
                IMAction imAction = (IMAction) asyncTransaction;
                InstantMessage im = imAction.getIM();
                im.setOfflineMessage( true );
                im.setSentTimeMillis( asyncTxDateMap.get( asyncTransaction ) );
                InstantMessageProcessor.processMessage( im );
            }
            else
            {
                /* The object persisted is not an IMAction instance.
                 * So simply execute it directly on client side, 
                 * since we've no particullar way to handle it.
                 */
                asyncTransaction.executeOnClient();
            }
        }
    }


    public void executeOnServer( PeerSocketWrapper peerSocketWrapper )
    {
        try
        {
            this.asyncTxDateMap = ActionPersistQueue.getInstance().getAll( peerSocketWrapper.getUsername() );
            peerSocketWrapper.dispatchPacket(this);
        }
        catch ( PersistenceException e )
        {
            // The client receives nothing in this case.
            LoggerFactory.getAsyncLogger().error(e);
        }
    }

}
