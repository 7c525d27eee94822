/*
 * Builds the Swing window for one chat or one conference and turns the user's typing and button
 * clicks into packets sent over the connection kept in ClientInfoStore. The constructor puts the
 * transcript in the centre, the input field and one button below it, and, for a conference, a
 * member list on the right. InstantMessageProcessor creates these windows and feeds received text
 * through append and shock, while GroupConversationMgr replaces the member list through
 * setMembers. Text the user sends is echoed into the transcript straight after it is dispatched.
 */
package net.sf.pritelor.client.conversation;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;

import net.sf.pritelor.client.ClientInfoStore;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.InstantMessage;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.packet.ConferenceJoinInvite;
import net.sf.pritelor.common.packet.IMAction;

/**
 * A conversation with one buddy, or a conference: the transcript and a
 * field whose Enter sends a message; a Shock button with a buddy; the
 * members and an Invite button in a conference. Used on the event dispatch
 * thread only.
 */
public class ConversationWindow extends JFrame {

    private static final long serialVersionUID = 1L;

    /** the buddy's username, or the conference's session id */
    private final String key;

    /**
     * Chooses the title, the button's label and action, the message type of typed text, and
     * whether the key is sent as a session id or as the single target user.
     */
    private final boolean conference;

    private final JTextArea transcript = new JTextArea(15, 40);

    private final DefaultListModel<String> membersModel = new DefaultListModel<String>();

    /**
     * Package-private, so only classes of this package, such as InstantMessageProcessor, can
     * create windows.
     */
    ConversationWindow(String key, boolean conference) {
        super(conference ? "Conference" : "Chat with " + key);
        this.key = key;
        this.conference = conference;

        transcript.setEditable(false);
        transcript.setLineWrap(true);
        add(new JScrollPane(transcript), BorderLayout.CENTER);

        JTextField input = new JTextField();
        // Enter sends whatever the field holds, even an empty string, then clears the field.
        input.addActionListener(e -> {
            send(conference ? InstantMessage.IMType.CONFERENCE_MSG : InstantMessage.IMType.NORMAL,
                    input.getText());
            input.setText("");
        });
        JButton button = new JButton(conference ? "Invite" : "Shock");
        button.addActionListener(e -> {
            if (conference) {
                invite();
            } else {
                send(InstantMessage.IMType.SHOCK, null);
            }
        });
        JPanel south = new JPanel(new BorderLayout(5, 5));
        south.add(input, BorderLayout.CENTER);
        south.add(button, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);

        // A conference window starts with an empty member list that setMembers fills later.
        if (conference) {
            add(new JScrollPane(new JList<String>(membersModel)), BorderLayout.EAST);
        }
        pack();
        setLocationByPlatform(true);
    }

    void append(String line) {
        transcript.append(line + "\n");
    }

    /**
     * Shows a shock: a line in the transcript, and the window brought to
     * front and shaken.
     */
    void shock(String from) {
        append("*** " + from + " sent you a shock ***");
        toFront();
        Point origin = getLocation();
        // A one-element array lets the timer's lambda change the tick count, which a plain local
        // int would not allow.
        int[] step = { 0 };
        // Fires every 40 ms on the event dispatch thread. Odd steps place the window 10 pixels
        // left of where it stood when the shock arrived, even steps 10 pixels right; at step 10,
        // about 400 ms later, the timer stops and the window goes back to its starting point.
        Timer timer = new Timer(40, null);
        timer.addActionListener(e -> {
            step[0]++;
            setLocation(origin.x + (step[0] % 2 == 0 ? 10 : -10), origin.y);
            if (step[0] == 10) {
                timer.stop();
                setLocation(origin);
            }
        });
        timer.start();
    }

    /**
     * Replaces the whole list with one row per member, in the map's iteration order, each showing
     * the username followed by the status's display text in brackets.
     */
    void setMembers(Map<String, ClientStatus> members) {
        membersModel.clear();
        for (Map.Entry<String, ClientStatus> member : members.entrySet()) {
            membersModel.addElement(member.getKey() + " (" + member.getValue().getDisplayText() + ")");
        }
    }

    /**
     * Sends an instant message of the given type to the buddy or the
     * conference, and shows it in the transcript.
     */
    private void send(InstantMessage.IMType type, String text) {
        // Uses the connection stored at login; the sender name is that connection's username.
        PeerSocketWrapper wrapper = ClientInfoStore.getPeerSocketWrapper();
        InstantMessage im = new InstantMessage(type);
        im.setFromUser(wrapper.getUsername());
        // A conference message is addressed by session id, and a one-to-one message by a
        // one-element target array holding the buddy's name.
        if (conference) {
            im.setSessionID(key);
        } else {
            im.setTargetUsers(new String[] { key });
        }
        im.setMessageTxt(text);
        im.setSentTimeMillis(System.currentTimeMillis());
        IMAction action = new IMAction();
        action.setIM(im);
        wrapper.dispatchPacket(action);

        // The echo follows the dispatch; a shock shows a fixed line because its text is null.
        append(type == InstantMessage.IMType.SHOCK ? "*** you sent a shock ***" : wrapper.getUsername() + ": " + text);
    }

    private void invite() {
        // Cancelling the dialog returns null, so nothing is sent; an empty name is still sent.
        String invitee = JOptionPane.showInputDialog(this, "Username to invite:");
        if (invitee == null) {
            return;
        }
        ConferenceJoinInvite invite = new ConferenceJoinInvite();
        // The invite carries this window's key, which for a conference is its session id.
        invite.setSessionID(key);
        invite.setInvitee(invitee);
        ClientInfoStore.getPeerSocketWrapper().dispatchPacket(invite);
    }
}
