/*
 * Drives the real client windows, started once by ClientMain.main, against a ServerProcess built
 * from a copy of the shipped settings on TestPeer.PORT. The other users are TestPeer connections
 * that send packets to the server and read what it forwards to them with next. Each test makes
 * fresh names with newName, so tests share the one server and client without clashing, and most
 * begin by logging the client in through loggedIn. Window steps go through the statically imported
 * Ui helpers, and until is used wherever a result shows up asynchronously. The server is stopped
 * once after all tests.
 */
package net.sf.pritelor.client;

import static net.sf.pritelor.client.Ui.*;
import static net.sf.pritelor.server.TestPeer.field;
import static net.sf.pritelor.server.TestPeer.newName;
import static net.sf.pritelor.server.TestPeer.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import net.sf.pritelor.client.ui.BuddiesPanel;
import net.sf.pritelor.client.ui.ClientMain;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.InstantMessage;
import net.sf.pritelor.common.InstantMessage.IMType;
import net.sf.pritelor.common.packet.*;
import net.sf.pritelor.server.ServerProcess;
import net.sf.pritelor.server.TestPeer;
import net.sf.pritelor.server.persistence.HibernateCoordinator;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client's jobs, through its windows, against the server with the shipped settings; the other users are TestPeers. */
public class ClientJobsTest {
    /**
     * Shared by all tests: built in start() and stopped in stop().
     */
    private static ServerProcess server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerProcess(ServerProcess.copyOfSettings(), TestPeer.PORT);
        // Started once with no arguments, so every test works with the same client frame.
        ClientMain.main(new String[0]);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Signs up a new user through a peer connection, logs the client in as that user and waits for
     * the buddies panel before returning the username.
     */
    private static String loggedIn() throws Exception {
        String me = newName("me");
        TestPeer.signup(me, "secret");
        login(me, "secret");
        until(BuddiesPanel.getInstance()::isShowing);
        return me;
    }

    /**
     * The target is also put in the session id, which is how a conference message finds its
     * conference window, and the text may be null, as for a shock.
     */
    private static IMAction im(String from, String to, IMType type, String text) {
        InstantMessage im = new InstantMessage(type);
        im.setFromUser(from);
        im.setTargetUsers(new String[] { to });
        im.setSessionID(to);
        im.setMessageTxt(text);
        IMAction action = new IMAction();
        action.setIM(im);
        return action;
    }

    /** The peer asks the client to be buddies; the client answers in the dialog. */
    private static boolean request(TestPeer peer, String me, String answer) throws Exception {
        BuddyRequest request = new BuddyRequest();
        request.setFrom(peer.username);
        request.setTo(me);
        request.setMessage("hi");
        peer.send(request);
        // The client's dialog must end with the sender and the request's message; the given answer
        // picks the button.
        assertTrue(answer(answer, null).endsWith(peer.username + " says: hi"));
        // The peer reads the client's reply, and its accepted field becomes the result.
        return field(peer.next(BuddyResponse.class), "accepted");
    }

    private static void assertSeen(TestPeer peer, String user, ClientStatus status) throws Exception {
        BuddyStatusChanged changed;
        // Status packets for other users or earlier statuses may be queued ahead of the one
        // wanted, so packets are read until one matches both username and status.
        do {
            changed = peer.next(BuddyStatusChanged.class);
        } while (!user.equals(field(changed, "username")) || status != field(changed, "status"));
    }

    @Test
    public void signupIsAcceptedOnceThenShowsTheReason() throws Exception {
        String name = newName("sign");
        assertEquals("Sign up accepted: you can log in now", signup(name));
        // A second signup of the same name is refused, and the refusal reason is what the client
        // shows.
        assertEquals("The specified username already exists", signup(name));
    }

    @Test
    public void loginShowsWhyAWrongPasswordIsRefusedAndTakesTheRightOne() throws Exception {
        String me = newName("me");
        TestPeer.signup(me, "secret");
        login(me, "wrong");
        // The wrong password leaves an error dialog, whose text is read, before the right one logs
        // in.
        assertEquals("Invalid username/password", answer(null, null));
        login(me, "secret");
        until(BuddiesPanel.getInstance()::isShowing);
    }

    @Test
    public void buddyRequestsAcceptedDeclinedAndSentFromAddBuddy() throws Exception {
        String me = loggedIn();
        TestPeer ann = online("ann"), bob = online("bob"), cat = online("cat");
        // ann is accepted and listed as Available; bob is declined, so his BuddyResponse carries
        // false.
        assertTrue(request(ann, me, "Accept"));
        until(() -> buddies().contains(ann.username + " (Available)"));
        assertEquals(false, request(bob, me, "Decline"));

        // Add buddy asks first for the username and then for the message; the request reaches cat,
        // and the list still holds only ann because cat has not answered.
        click(BuddiesPanel.getInstance(), "Add buddy");
        answer(null, cat.username);
        answer(null, "be my buddy");
        BuddyRequest request = cat.next(BuddyRequest.class);
        assertEquals(me, field(request, "from"));
        assertEquals("be my buddy", field(request, "message"));
        assertEquals(Collections.singletonList(ann.username + " (Available)"), buddies());
    }

    @Test
    public void statusChangesReachTheBuddy() throws Exception {
        String me = loggedIn();
        TestPeer ann = online("ann");
        request(ann, me, "Accept");
        // ann's change reaches the client's list, and the client's own change, made in its first
        // combo box on the event dispatch thread, reaches ann.
        ann.send(new StatusChangeRequest(ClientStatus.AWAY));
        until(() -> buddies().contains(ann.username + " (Away)"));
        JComboBox<?> status = all(BuddiesPanel.getInstance(), JComboBox.class).get(0);
        edt(() -> status.setSelectedItem(ClientStatus.BUSY));
        assertSeen(ann, me, ClientStatus.BUSY);
    }

    @Test
    public void messagesAndShocksBothWays() throws Exception {
        String me = loggedIn();
        TestPeer ann = online("ann");
        // A message from ann opens a chat window named after her, and what the client types there
        // is sent to ann with the client as its sender.
        ann.send(im(ann.username, me, IMType.NORMAL, "hello"));
        Window chat = until(() -> window("Chat with " + ann.username));
        until(() -> transcript(chat).contains(ann.username + ": hello"));
        type(all(chat, JTextField.class).get(0), "hi ann");
        InstantMessage got = ann.next(IMAction.class).getIM();
        assertEquals("hi ann", got.getMessageTxt());
        assertEquals(me, got.getFromUser());
        click(chat, "Shock");
        assertEquals(IMType.SHOCK, ann.next(IMAction.class).getIM().getType());
        // A shock carries no text; ann's shows as its own line, and the client's own shock line
        // follows its text line.
        ann.send(im(ann.username, me, IMType.SHOCK, null));
        until(() -> transcript(chat).contains("*** " + ann.username + " sent you a shock ***"));
        assertTrue(transcript(chat).contains(me + ": hi ann\n*** you sent a shock ***"));
    }

    @Test
    public void offlineMessageShownAtTheNextLoginWithItsTime() throws Exception {
        String me = newName("me");
        TestPeer.signup(me, "secret");
        TestPeer ann = online("ann");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The minute is read before the send and again after the packet is stored, because the
        // stored time can fall in either minute, for example 10:59 before and 11:00 after.
        String before = format.format(new Date());
        ann.send(im(ann.username, me, IMType.NORMAL, "while away"));
        // The coordinator is initialised here before the test opens its own sessions on it.
        HibernateCoordinator.getInstance().init();
        // Polls until exactly one stored packet waits for the user, so the login comes only after
        // the server has stored the message.
        until(() -> {
            Session session = HibernateCoordinator.getInstance().getSession();
            try {
                return session.createQuery("from PersistentPacket p where p.user.username = :u").setString("u", me).list().size() == 1;
            } finally {
                // Each poll closes its session so none is left open.
                session.close();
            }
        });
        String after = format.format(new Date());
        login(me, "secret");
        Window chat = until(() -> window("Chat with " + ann.username));
        String line = until(() -> transcript(chat).trim());
        assertTrue(line, line.equals("[sent " + before + "] " + ann.username + ": while away")
                || line.equals("[sent " + after + "] " + ann.username + ": while away"));
    }

    @Test
    public void conferenceInvitedAcceptedWithMembersMessagesAndJoinInvite() throws Exception {
        String me = loggedIn();
        TestPeer ann = online("ann"), bob = online("bob");
        ConferenceInvite invite = new ConferenceInvite();
        String session = newName("conf");
        invite.setSessionID(session);
        invite.setInvitees(new HashSet<String>(Arrays.asList(me)));
        invite.setMessage("join us");
        ann.send(invite);
        // The dialog lists the inviter, the other invitees (none besides the client here) and the
        // message; accepting makes the server tell ann that the client joined.
        assertEquals(ann.username + " invites you to a conference with:\n(nobody else)\n" + ann.username
                + " says: join us", answer("Accept", null));
        assertEquals(me, field(ann.next(ConfSessionModified.class), "member"));
        Window conf = until(() -> window("Conference"));
        JList<?> members = all(conf, JList.class).get(0);
        // Both members show in the conference list as Available.
        until(() -> shown(members).containsAll(Arrays.asList(ann.username + " (Available)", me + " (Available)")));

        // A conference message is addressed by session id and lands in the conference window.
        ann.send(im(ann.username, session, IMType.CONFERENCE_MSG, "to all"));
        until(() -> transcript(conf).contains(ann.username + ": to all"));
        type(all(conf, JTextField.class).get(0), "hi all");
        InstantMessage got = ann.next(IMAction.class).getIM();
        assertEquals("hi all", got.getMessageTxt());
        assertEquals(session, got.getSessionID());

        // Invite asks for a username, and bob then receives a join invite naming the client as the
        // inviter.
        click(conf, "Invite");
        answer(null, bob.username);
        assertEquals(me, field(bob.next(ConferenceJoinInvite.class), "invitedBy"));
    }

    @Test
    public void logoffTellsTheBuddyAndShowsTheLoginPanel() throws Exception {
        String me = loggedIn();
        TestPeer ann = online("ann");
        request(ann, me, "Accept");
        // Logging off tells the buddy that the client went offline and brings the login panel
        // back.
        click(BuddiesPanel.getInstance(), "Log off");
        assertSeen(ann, me, ClientStatus.OFFLINE);
        until(() -> button(frame(), "Log in").isShowing());
    }

    @Test
    public void secondLoginOfTheSameUserLogsTheClientOffWithItsMessage() throws Exception {
        String me = loggedIn();
        // A second login of the same user from a peer makes the server log the client off; the
        // client shows the AuthenticationAction.0 message and returns to the login panel.
        new TestPeer(me).login("secret", ClientStatus.AVAILABLE);
        assertEquals(Messages.getString("AuthenticationAction.0"), answer(null, null));
        until(() -> button(frame(), "Log in").isShowing());
    }
}
