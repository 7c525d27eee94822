/*
 * Shows the logged-in user's buddy list and status combo, and turns the buttons into packets sent
 * over the connection in ClientInfoStore: buddy requests, conference invites, status changes and
 * logoff. setBuddies, setBuddyStatus and removeAllBuddies can be called from any thread, because
 * each one queues its change on the event dispatch thread, where the status map and the list model
 * are kept in step. The list itself holds only usernames, and the renderer looks each one up in
 * the status map to draw its text. A conference started here is opened through
 * InstantMessageProcessor and registered with GroupConversationMgr.
 */
package net.sf.pritelor.client.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.sf.pritelor.client.ClientInfoStore;
import net.sf.pritelor.client.conversation.GroupConversationMgr;
import net.sf.pritelor.client.conversation.InstantMessageProcessor;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.packet.BuddyRequest;
import net.sf.pritelor.common.packet.ConferenceInvite;
import net.sf.pritelor.common.packet.LogoffAction;
import net.sf.pritelor.common.packet.StatusChangeRequest;

/**
 * The panel shown after login: the buddies with their status, and the
 * user's actions on them. The buddies are changed on the event dispatch
 * thread, whichever thread asks for the change.
 */
public class BuddiesPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The single panel, created when the class is loaded; ClientMain adds it as the buddies card.
     */
    private static final BuddiesPanel instance = new BuddiesPanel();

    /** status of each buddy listed; used on the event dispatch thread only */
    private final Map<String, ClientStatus> buddies = new HashMap<String, ClientStatus>();

    /**
     * Must list exactly the keys of buddies, because the renderer fails on a row that has no
     * status in the map.
     */
    private final DefaultListModel<String> buddiesModel = new DefaultListModel<String>();

    private final JList<String> buddiesList = new JList<String>(buddiesModel);

    private final JComboBox<ClientStatus> statusCombo = UIHelper.createStatusCombo();

    private BuddiesPanel() {
        super(new BorderLayout(5, 5));

        buddiesList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focused) {
                // Draws "name (status text)" from the status map each time a row is painted, so a
                // status change only requires the row to be redrawn.
                return super.getListCellRendererComponent(list,
                        value + " (" + buddies.get(value).getDisplayText() + ")", index, selected, focused);
            }
        });
        buddiesList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click opens a chat with the selected buddy, the same as the Chat
                // button.
                if (e.getClickCount() == 2) {
                    chat();
                }
            }
        });
        add(new JScrollPane(buddiesList), BorderLayout.CENTER);

        statusCombo.addActionListener(e -> changeStatus());
        add(statusCombo, BorderLayout.NORTH);

        JPanel buttons = new JPanel(new GridLayout(0, 2, 5, 5));
        addButton(buttons, "Chat", this::chat);
        addButton(buttons, "Add buddy", this::addBuddy);
        addButton(buttons, "Conference", this::startConference);
        addButton(buttons, "Log off", this::logoff);
        add(buttons, BorderLayout.SOUTH);

        // shows the status chosen at login
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                statusCombo.setSelectedItem(ClientInfoStore.getStatus());
            }
        });
    }

    public static BuddiesPanel getInstance() {
        return instance;
    }

    public void setBuddies(Map<String, ClientStatus> buddyStatusMap) {
        // Clears and rebuilds both the map and the model in one task, adding the names in
        // alphabetical order through a TreeSet. The caller's map is read when the task runs, not
        // when this method is called.
        SwingUtilities.invokeLater(() -> {
            buddies.clear();
            buddiesModel.clear();
            buddies.putAll(buddyStatusMap);
            for (String buddy : new TreeSet<String>(buddyStatusMap.keySet())) {
                buddiesModel.addElement(buddy);
            }
        });
    }

    /**
     * Shows the status of a buddy, adding the buddy if not listed yet.
     */
    public void setBuddyStatus(String username, ClientStatus status) {
        SwingUtilities.invokeLater(() -> {
            // A buddy seen for the first time is appended at the end of the list, not placed in
            // sorted position.
            if (buddies.put(username, status) == null) {
                buddiesModel.addElement(username);
            } else {
                // tells the list that the shown text changed
                buddiesModel.set(buddiesModel.indexOf(username), username);
            }
        });
    }

    public void removeAllBuddies() {
        // Called at logoff; it clears the map and the model in the same task so they stay in step.
        SwingUtilities.invokeLater(() -> {
            buddies.clear();
            buddiesModel.clear();
        });
    }

    private void addButton(JPanel panel, String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        panel.add(button);
    }

    /**
     * Does nothing when no row is selected; when several rows are selected, the first one is used.
     */
    private void chat() {
        String buddy = buddiesList.getSelectedValue();
        if (buddy != null) {
            InstantMessageProcessor.openWindow(buddy, false);
        }
    }

    private void addBuddy() {
        // Cancelling the name dialog sends nothing, but cancelling the message dialog still sends
        // the request, with a null message.
        String buddy = JOptionPane.showInputDialog(this, "Username of the buddy:");
        if (buddy == null) {
            return;
        }
        BuddyRequest request = new BuddyRequest();
        request.setFrom(ClientInfoStore.getPeerSocketWrapper().getUsername());
        request.setTo(buddy);
        request.setMessage(JOptionPane.showInputDialog(this, "Message to " + buddy + ":"));
        ClientInfoStore.getPeerSocketWrapper().dispatchPacket(request);
    }

    /**
     * Invites the selected buddies to a new conference and opens its window.
     */
    private void startConference() {
        // A random UUID names the new conference, so the client chooses the session id before the
        // server has seen it.
        String sessionID = UUID.randomUUID().toString();
        ConferenceInvite invite = new ConferenceInvite();
        invite.setSessionID(sessionID);
        // The selected buddies become the invitees; with none selected, the set is empty and the
        // invite is still sent.
        invite.setInvitees(new HashSet<String>(buddiesList.getSelectedValuesList()));
        invite.setMessage(JOptionPane.showInputDialog(this, "Message to the invitees (optional):"));
        ClientInfoStore.getPeerSocketWrapper().dispatchPacket(invite);

        InstantMessageProcessor.openWindow(sessionID, true);
        // Adds the user as a member with their current status, which also fills the conference
        // window's member list.
        GroupConversationMgr.getInstance().addMemberToConference(sessionID,
                ClientInfoStore.getPeerSocketWrapper().getUsername(), ClientInfoStore.getStatus());
    }

    private void changeStatus() {
        ClientStatus status = (ClientStatus) statusCombo.getSelectedItem();
        // the combo also fires when it is set to the status chosen at login
        if (status != ClientInfoStore.getStatus()) {
            // The change is sent first and then recorded, so a later combo event carrying the same
            // status is ignored.
            ClientInfoStore.getPeerSocketWrapper().dispatchPacket(new StatusChangeRequest(status));
            ClientInfoStore.setStatus(status);
        }
    }

    private void logoff() {
        PeerSocketWrapper wrapper = ClientInfoStore.getPeerSocketWrapper();
        // Tells the server first, then calls clean on the connection, clears the buddies and shows
        // the login card.
        wrapper.dispatchPacket(new LogoffAction());
        wrapper.clean();
        removeAllBuddies();
        ClientMain.getInstance().flipPanel(ClientMain.FlipDirection.BACKWARD);
    }
}
