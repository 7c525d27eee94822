package net.sf.pritelor.common.packet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.pritelor.client.ui.BuddiesPanel;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.server.SocketWrapperPool;
import net.sf.pritelor.server.persistence.DataAccessor;

/**
 * When the client logs in, he is sent a list of all buddies that
 * he possesses. This list contains both online as well as offline
 * buddies. At the server, this list is created, but it is simply 
 * forwarded to the client for execution. 
 * @see #executeOnClient()
 *
 */
public class GetBuddiesAction implements AsyncTransaction {

    private static final long serialVersionUID = 1L;

    /**
     * Filled on the server and carried to the client inside this same object.
     */
    private Map<String, ClientStatus> buddyStateMap = new HashMap<String, ClientStatus>();

    /**
     * When a user first logs in he needs to be loaded with his buddy-list.
     * This method is executed on client for that purpose
     */
    public void executeOnClient() {
        BuddiesPanel.getInstance().setBuddies(buddyStateMap);
    }

    /**
     * This method creates the buddy list and dispatches it back
     * to the client.
     */
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
        DataAccessor accessor = null;
        try {
            accessor = new DataAccessor();
            List<String> buddiesList = accessor.getBuddyList(peerSocketWrapper
                    .getUsername());
            PeerSocketWrapper wrapper;
            ClientStatus status;
            for (String buddy : buddiesList) {
                wrapper = SocketWrapperPool.getSocketWrapper(buddy);
                // A buddy set to INVISIBLE is reported as OFFLINE, the same as one not logged in.
                if (wrapper != null && wrapper.getStatus() != ClientStatus.INVISIBLE) {
                    status = wrapper.getStatus();
                } else {
                    status = ClientStatus.OFFLINE;
                }
                buddyStateMap.put(buddy, status);
            }
            // Sent only once the whole list is built. Any exception is logged and nothing is
            // dispatched, so the client gets no buddy list.
            peerSocketWrapper.dispatchPacket(this);
        } catch (Exception e) {
            LoggerFactory.getAsyncLogger().error(e);
        } finally {
            if (accessor != null) {
                accessor.clean();
            }
        }
    }

}
