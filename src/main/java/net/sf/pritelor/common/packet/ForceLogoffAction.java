/*
 * A server-sent order that logs the client out: it cleans the connection, clears the buddy list,
 * flips the main window backward and shows the reason. executeOnServer does nothing.
 */
package net.sf.pritelor.common.packet;

import javax.swing.JOptionPane;

import net.sf.pritelor.client.ClientInfoStore;
import net.sf.pritelor.client.ui.BuddiesPanel;
import net.sf.pritelor.client.ui.ClientMain;
import net.sf.pritelor.client.ui.UIHelper;
import net.sf.pritelor.common.PeerSocketWrapper;

/**
 * This packet is executed on client side when a server wants
 * to log client off.
 * 
 */
public class ForceLogoffAction implements AsyncTransaction {

    private static final long serialVersionUID = 1L;

    private String reason;
    
    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void executeOnClient() {
        ClientInfoStore.getPeerSocketWrapper().clean();
        BuddiesPanel.getInstance().removeAllBuddies();
        ClientMain.getInstance().flipPanel(ClientMain.FlipDirection.BACKWARD);
        // The dialog comes last, after the connection and the buddy list are already gone.
        UIHelper.showMessageDialog(reason, "Log Off", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void executeOnServer(PeerSocketWrapper peerSocketWrapper) {
    }
}
