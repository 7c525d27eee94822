/*
 * Carries the answer to a buddy request from the user who received it back to the one who sent it.
 * On the server, an acceptance first records both users as buddies; the packet is then dispatched
 * to the requester, with the two connections tied when accepted, or persisted for later delivery
 * if the requester is offline. On the requester's client, an acceptance adds the buddy as offline
 * and asks for the real status, while a refusal shows a notice.
 */
package net.sf.pritelor.common.packet;

import javax.swing.JOptionPane;

import net.sf.pritelor.client.ClientInfoStore;
import net.sf.pritelor.client.ui.BuddiesPanel;
import net.sf.pritelor.client.ui.UIHelper;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.exception.DataAccessException;
import net.sf.pritelor.server.SocketWrapperPool;
import net.sf.pritelor.server.persistence.ActionPersistQueue;
import net.sf.pritelor.server.persistence.DataAccessor;
import net.sf.pritelor.server.persistence.beans.PersistentPacket;
import net.sf.pritelor.server.persistence.beans.UserAccount;

/**
 * Response to a buddy-request. If accepted, the server stores both users
 * as buddies and the requester queries the accepter's status; otherwise the
 * requester is shown a message. If the requester is offline, the response
 * is persisted until he logs in.
 * 
 *
 */
public class BuddyResponse implements AsyncTransaction {

    private static final long serialVersionUID = 6336405151804727699L;

    private String from;

    private String to;

    /**
     * Defaults to refusal. The server also forces it back to false if storing the buddy pair
     * fails, so the requester is never told of a buddy that was not stored.
     */
    private boolean accepted = false;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public void executeOnClient() {
        // The buddy is shown as offline first; the BuddyStatusQuery reply later overwrites this
        // with the actual status.
        if (accepted) {
            BuddiesPanel.getInstance().setBuddyStatus(from,
                    ClientStatus.OFFLINE);
            // send query as needed
            BuddyStatusQuery query = new BuddyStatusQuery();
            query.setBuddyUsername(from);
            ClientInfoStore.getPeerSocketWrapper().dispatchPacket(query);
        } else {
            // this is not an error
            UIHelper.showMessageDialog(from
                    + Messages.getString("BuddyResponse.0"), //$NON-NLS-1$
                    Messages.getString("BuddyResponse.1"), // $NON-NLS-1$
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
        // from is always overwritten with the sending connection's username, so any value the
        // client set is discarded.
        from = peerSocketWrapper.getUsername();
        if (accepted) {
            DataAccessor accessor = null;
            try {
                accessor = new DataAccessor();
                accessor.setAsBuddies(to, peerSocketWrapper.getUsername());
            }
            catch (DataAccessException e) {
                LoggerFactory.getAsyncLogger().error(e);
                accepted = false;
            } finally {
                if (accessor != null) {
                    accessor.clean();
                }
            }
        }

        // The lookup comes after the database step, so a persisted packet already carries the
        // final value of accepted.
        PeerSocketWrapper toClient = SocketWrapperPool.getSocketWrapper(to);
        if (toClient == null) {
            // create pending object
            PersistentPacket perstPacket = new PersistentPacket();
            perstPacket.setAsyncTransactionObject(this);
            UserAccount toAccount = new UserAccount(to);
            perstPacket.setUser(toAccount);
            perstPacket.setTime(System.currentTimeMillis());
            ActionPersistQueue.getInstance().enqueue(perstPacket);
        }
        else {
            if (accepted) {
                // Tying happens only when the request was accepted and both users are online.
                toClient.tie(peerSocketWrapper);
            }
            toClient.dispatchPacket(this);
        }
    }
}
