package net.sf.pritelor.common.packet;

import javax.swing.JOptionPane;

import net.sf.pritelor.client.ClientInfoStore;
import net.sf.pritelor.client.ui.BuddiesPanel;
import net.sf.pritelor.client.ui.ClientMain;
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
 * Whenever a user sends a buddy-request to another user, this object is
 * created. Firstly this object is executed on server. The server checks if the
 * user is online. If yes, its executed on the receiving side. If not, then a
 * persistent packet is created around this packet so that the buddy request
 * can be notified to the user the next time he logs in.
 * 
 */
public class BuddyRequest implements AsyncTransaction {

    private static final long serialVersionUID = -1179529024541674886L;

    private String from;

    private String to;

    private String message;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public void executeOnClient() {
        StringBuffer strBuf = new StringBuffer();
        // first string
        strBuf.append(from);
        strBuf.append(Messages.getString("BuddyRequest.0")); //$NON-NLS-1$
        // second string
        if (message != null && !message.equals("")) { //$NON-NLS-1$
            strBuf.append(from);
            strBuf.append(Messages.getString("BuddyRequest.2")); //$NON-NLS-1$
            strBuf.append(message);
        }

        int choice = JOptionPane.showOptionDialog(ClientMain.getInstance()
                .getFrame(), strBuf.toString(), Messages
                .getString("BuddyRequest.3"), //$NON-NLS-1$
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[] {
                        Messages.getString("BuddyRequest.4"), Messages //$NON-NLS-1$
                                .getString("BuddyRequest.5") }, Messages //$NON-NLS-1$
                        .getString("BuddyRequest.6")); //$NON-NLS-1$
        boolean accepted = choice == JOptionPane.YES_OPTION;
        BuddyResponse response = new BuddyResponse();
        response.setFrom(ClientInfoStore.getPeerSocketWrapper().getUsername());
        response.setTo(from);
        response.setAccepted(accepted);
        ClientInfoStore.getPeerSocketWrapper().dispatchPacket(response);

        // if accepted then send query status
        if (accepted) {
            // Shown as offline until the answer to the status query below arrives.
            BuddiesPanel.getInstance().setBuddyStatus(from,
                    ClientStatus.OFFLINE);
            BuddyStatusQuery query = new BuddyStatusQuery();
            query.setBuddyUsername(from);
            ClientInfoStore.getPeerSocketWrapper().dispatchPacket(query);
        }
    }

    @Override
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
        // The sender name is taken from the connection, not from the packet.
        from = peerSocketWrapper.getUsername();
        // A request with no target, or one aimed at the sender himself (case-insensitive), is
        // dropped without any reply.
        if (to == null || to.equalsIgnoreCase(peerSocketWrapper.getUsername())) {
            // just ignore this packet - user is trying to add
            // himself as a buddy
            return;
        }
        
        // check if both of them are already buddies
        
        DataAccessor dataAccessor = null;
        try {
            dataAccessor = new DataAccessor();
            // If the two are already buddies, nothing is sent or stored.
            if (dataAccessor.areBuddies(peerSocketWrapper.getUsername(), to)) {
                return;
            }
            PeerSocketWrapper toClient = SocketWrapperPool
                    .getSocketWrapper(to);
            // When the target is offline, the whole packet is stored for him with the current
            // time. It is delivered at his next login.
            if (toClient == null) {
                // create pending object
                PersistentPacket perstPkt = new PersistentPacket();
                perstPkt.setAsyncTransactionObject(this);
                UserAccount toAccount = new UserAccount(to);
                perstPkt.setUser(toAccount);
                perstPkt.setTime(System.currentTimeMillis());
                ActionPersistQueue.getInstance().enqueue(perstPkt);
            }
            else { // user is online
                toClient.dispatchPacket(this);
            }
        } catch (DataAccessException e) {
            LoggerFactory.getAsyncLogger().error(e);
        } finally {
            if (dataAccessor != null) {
                dataAccessor.clean();
            }
        }
    }
}
