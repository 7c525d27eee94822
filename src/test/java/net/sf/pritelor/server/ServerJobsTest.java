/*
 * Runs the server's jobs end to end: one server is started for the class, and each test opens
 * socket connections through TestPeer as logged-in or fresh users, sends packets and reads the
 * answers. Names come from TestPeer.newName so that tests do not clash in the shared database or
 * among the server's online users. Private packet fields are read with TestPeer.field, and offline
 * storage is checked by polling Hibernate. Configuration values such as the auth timeout and the
 * interceptor lists are changed by reflection on the live configuration and put back in finally
 * blocks.
 */
package net.sf.pritelor.server;

import static net.sf.pritelor.server.TestPeer.field;
import static net.sf.pritelor.server.TestPeer.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.ConfigFactory;
import net.sf.pritelor.common.InstantMessage;
import net.sf.pritelor.common.PacketProcessor;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.XMLConversionUtil;
import net.sf.pritelor.common.credentials.Credentials;
import net.sf.pritelor.common.credentials.DigestedCredentials;
import net.sf.pritelor.common.credentials.SimpleCredentials;
import net.sf.pritelor.common.interceptor.Interceptor;
import net.sf.pritelor.common.packet.AsyncTransaction;
import net.sf.pritelor.common.packet.AuthenticationAction;
import net.sf.pritelor.common.packet.BuddyRequest;
import net.sf.pritelor.common.packet.BuddyResponse;
import net.sf.pritelor.common.packet.BuddyStatusChanged;
import net.sf.pritelor.common.packet.BuddyStatusQuery;
import net.sf.pritelor.common.packet.ConfSessionModified;
import net.sf.pritelor.common.packet.ConferenceInvite;
import net.sf.pritelor.common.packet.ConferenceInviteResponse;
import net.sf.pritelor.common.packet.ConferenceJoinInvite;
import net.sf.pritelor.common.packet.ForceLogoffAction;
import net.sf.pritelor.common.packet.GetBuddiesAction;
import net.sf.pritelor.common.packet.GetConfMembersRequest;
import net.sf.pritelor.common.packet.IMAction;
import net.sf.pritelor.common.packet.LogoffAction;
import net.sf.pritelor.common.packet.Messages;
import net.sf.pritelor.common.packet.OfflineMsgsQuery;
import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.common.packet.SignupAction;
import net.sf.pritelor.common.packet.StatusChangeRequest;
import net.sf.pritelor.common.workers.Worker;
import net.sf.pritelor.common.workers.WorkerFactory;
import net.sf.pritelor.exception.AuthenticationException;
import net.sf.pritelor.server.auth.Authenticator;
import net.sf.pritelor.server.auth.SecureDigestAuthenticator;
import net.sf.pritelor.server.auth.SimpleDBAuthenticator;
import net.sf.pritelor.server.persistence.HibernateCoordinator;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's jobs, each through a socket against the server as ServerMain starts it.
 */
public class ServerJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class, so state left by one test, such as stored
        // users, stays visible to the next.
        TestPeer.startServer();
    }

    @Test
    public void signupAcceptsANewNameOnce() throws Exception {
        // The test relies on this name being unused, because the first signup must be accepted.
        String name = TestPeer.newName("sign");
        TestPeer peer = new TestPeer(name);
        SignupAction signup = new SignupAction();
        signup.setCredentials(TestPeer.credentials(name, "secret"));
        peer.send(signup);
        assertTrue(peer.next(SignupAction.class).isAccepted());
        // one answer, then the server closes the connection
        assertClosed(peer);
        // TestPeer.signup opens its own connection. A different password shows that the name alone
        // decides the refusal, and the reason text is compared exactly.
        SignupAction again = TestPeer.signup(name, "other");
        assertFalse(again.isAccepted());
        assertEquals("The specified username already exists", again.getReason());
    }

    @Test
    public void eachAuthenticatorAcceptsItsOwnCredentialsOnly() throws Exception {
        SimpleCredentials simple = new SimpleCredentials();
        DigestedCredentials digested = TestPeer.credentials(TestPeer.newName("dig"), "secret");
        simple.setUsername(TestPeer.newName("simple"));
        simple.setPassword("secret");
        // Simple credentials must work with SimpleDBAuthenticator and the digested ones must be
        // refused there; the second call reverses the roles.
        checkAuthenticator(new SimpleDBAuthenticator(), simple, digested);
        Session session = HibernateCoordinator.getInstance().getSession();
        try {
            // After registration, the stored password column for the simple user must differ from
            // the plain password it was registered with.
            assertNotEquals("secret", session.createQuery("select c.password from CredentialStore c where c.userAccount.username = :u")
                    .setString("u", simple.getUsername()).uniqueResult());
        } finally {
            // Closing in finally releases the session even when the query or the assertion fails.
            HibernateCoordinator.getInstance().closeSession(session);
        }
        checkAuthenticator(new SecureDigestAuthenticator(), digested, simple);
    }

    private void checkAuthenticator(Authenticator authenticator, Credentials own, Credentials foreign) throws Exception {
        // Registration comes first, so the following authenticate call must pass.
        authenticator.registerUser(own);
        authenticator.authenticate(own);
        // The same object now carries a wrong password, so the next refusal is for the password
        // and not for the credential type.
        own.setPassword("wrong");
        assertRefused(authenticator, own, "Invalid username/password");
        // A credential type that the authenticator does not handle gets its own message, which
        // tells it apart from a bad password.
        assertRefused(authenticator, foreign, "Invalid credentials");
    }

    private void assertRefused(Authenticator authenticator, Credentials credentials, String reason) {
        try {
            authenticator.authenticate(credentials);
            fail("authenticated");
        } catch (AuthenticationException e) {
            assertEquals(reason, e.getMessage());
        }
    }

    @Test
    public void loginTakesTheRightPasswordOnly() throws Exception {
        TestPeer alice = online("alice");
        // A second connection for an existing user with the wrong password must be refused with
        // the reason text and then closed.
        TestPeer wrong = new TestPeer(alice.username);
        AuthenticationAction refused = wrong.login("wrong", ClientStatus.AVAILABLE);
        assertFalse(refused.isAuth());
        assertEquals("Invalid username/password", refused.getReason());
        assertClosed(wrong);
    }

    @Test
    public void secondLoginLogsTheFirstOff() throws Exception {
        TestPeer first = online("twice");
        TestPeer second = new TestPeer(first.username);
        // The second login uses the right password and succeeds. The first connection then gets a
        // ForceLogoffAction whose reason is the message-bundle text, and it is closed.
        assertTrue(second.login("secret", ClientStatus.AVAILABLE).isAuth());
        ForceLogoffAction logoff = first.next(ForceLogoffAction.class);
        assertEquals(Messages.getString("AuthenticationAction.0"), field(logoff, "reason"));
        assertClosed(first);
    }

    @Test
    public void connectionThatDoesNotLogInInTimeIsClosed() throws Exception {
        Object config = ConfigFactory.getInstance().getConfiguration();
        // Sets the auth timeout to 1 on the running configuration, so a connection that never logs
        // in is cut soon.
        TestPeer.setField(config, "authTimeout", 1);
        try {
            TestPeer idle = new TestPeer("nobody");
            long start = System.currentTimeMillis();
            assertClosed(idle);
            // Closure within 5 s shows that the short timeout took effect.
            assertTrue(System.currentTimeMillis() - start < 5000);
        } finally {
            // Putting back 60 in finally keeps the short timeout from reaching later tests even
            // when this one fails.
            TestPeer.setField(config, "authTimeout", 60);
        }
    }

    @Test
    public void buddyRequestReachesOnlineAndOfflineUsers() throws Exception {
        TestPeer alice = online("alice");
        TestPeer bob = online("bob");
        BuddyRequest sent = buddyRequest(alice, bob.username, "hi");
        // the sender is the connection's user, whatever name the packet carries
        sent.setFrom(TestPeer.newName("eve"));
        alice.send(sent);
        BuddyRequest request = bob.next(BuddyRequest.class);
        assertEquals(alice.username, field(request, "from"));
        assertEquals("hi", field(request, "message"));

        String carol = TestPeer.newName("carol");
        // carol signs up but stays logged off, so the request to her must be stored instead of
        // delivered.
        TestPeer.signup(carol, "secret");
        alice.send(buddyRequest(alice, carol, null));
        // Waits for exactly one stored packet for carol before she logs in, so the offline query
        // below finds the request already stored.
        waitUntilStored(carol, 1);
        TestPeer carolPeer = new TestPeer(carol);
        carolPeer.login("secret", ClientStatus.AVAILABLE);
        Map<AsyncTransaction, Long> stored = offlineMessages(carolPeer);
        assertEquals(1, stored.size());
        // The stored request also carries the connection's user as its sender.
        assertEquals(alice.username, field(stored.keySet().iterator().next(), "from"));
    }

    @Test
    public void buddyRequestToOneselfOrToABuddyIsDropped() throws Exception {
        TestPeer alice = online("alice");
        TestPeer bob = online("bob");
        makeBuddies(alice, bob);
        // Two requests that must be dropped: one to the sender itself and one to a user who is
        // already a buddy.
        alice.send(buddyRequest(alice, alice.username, null));
        alice.send(buddyRequest(alice, bob.username, null));
        // Gives the server time to handle both requests before the messages follow, so a request
        // that was not dropped would arrive first.
        Thread.sleep(500);
        alice.send(im(alice, bob.username, "after", InstantMessage.IMType.NORMAL));
        bob.send(im(bob, alice.username, "after", InstantMessage.IMType.NORMAL));
        // the next packet either gets is the message: no buddy request came before it
        assertEquals("after", nextPacketOf(bob, IMAction.class, BuddyRequest.class).getIM().getMessageTxt());
        assertEquals("after", nextPacketOf(alice, IMAction.class, BuddyRequest.class).getIM().getMessageTxt());
    }

    @Test
    public void acceptedBuddyResponsePutsEachInTheOthersList() throws Exception {
        TestPeer alice = online("alice");
        TestPeer bob = online("bob");
        makeBuddies(alice, bob);
        // After the handshake each user's buddy map holds the other as AVAILABLE, because both are
        // online.
        assertEquals(ClientStatus.AVAILABLE, buddies(alice).get(bob.username));
        assertEquals(ClientStatus.AVAILABLE, buddies(bob).get(alice.username));
    }

    @Test
    public void statusChangeReachesTheBuddies() throws Exception {
        TestPeer alice = online("alice");
        TestPeer bob = online("bob");
        makeBuddies(alice, bob);
        bob.send(new StatusChangeRequest(ClientStatus.AWAY));
        assertStatus(alice.next(BuddyStatusChanged.class), bob.username, ClientStatus.AWAY);
        bob.send(new StatusChangeRequest(ClientStatus.INVISIBLE));
        // INVISIBLE is reported to buddies as OFFLINE, both in the change notice and in the status
        // query below.
        assertStatus(alice.next(BuddyStatusChanged.class), bob.username, ClientStatus.OFFLINE);
        BuddyStatusQuery query = new BuddyStatusQuery();
        query.setBuddyUsername(bob.username);
        alice.send(query);
        assertEquals(ClientStatus.OFFLINE, field(alice.next(BuddyStatusQuery.class), "status"));
        bob.send(new StatusChangeRequest(ClientStatus.BUSY));
        // The BUSY change notice is read first so that the next BuddyStatusQuery read is the
        // answer to the new query.
        alice.next(BuddyStatusChanged.class);
        alice.send(query);
        assertEquals(ClientStatus.BUSY, field(alice.next(BuddyStatusQuery.class), "status"));
    }

    @Test
    public void instantMessagesReachOnlineUsersAndWaitForOfflineOnes() throws Exception {
        TestPeer alice = online("alice");
        TestPeer bob = online("bob");
        alice.send(im(alice, bob.username, "hello", InstantMessage.IMType.NORMAL));
        IMAction received = bob.next(IMAction.class);
        assertEquals("hello", received.getIM().getMessageTxt());
        assertEquals(alice.username, received.getIM().getFromUser());

        String carol = TestPeer.newName("carol");
        TestPeer.signup(carol, "secret");
        // The SHOCK message to the offline user is sent first, and the test expects only the
        // NORMAL message after it to be stored.
        alice.send(im(alice, carol, "shock", InstantMessage.IMType.SHOCK));
        alice.send(im(alice, carol, "while away", InstantMessage.IMType.NORMAL));
        long sent = System.currentTimeMillis();
        waitUntilStored(carol, 1);
        // Extra time after the first stored packet, so a stored shock would also have shown up in
        // the query below.
        Thread.sleep(300);
        TestPeer carolPeer = new TestPeer(carol);
        carolPeer.login("secret", ClientStatus.AVAILABLE);
        Map<AsyncTransaction, Long> stored = offlineMessages(carolPeer);
        assertEquals(1, stored.size());
        IMAction offline = (IMAction) stored.keySet().iterator().next();
        assertEquals("while away", offline.getIM().getMessageTxt());
        // The stored time must lie within 5 s of sending, so it is the time the message arrived
        // and not the time it was delivered.
        assertTrue(Math.abs(stored.get(offline) - sent) < 5000);
        // A second query comes back empty, so offline messages are handed out once.
        assertTrue(offlineMessages(carolPeer).isEmpty());
    }

    @Test
    public void messageWithABlankLineThatArrivesInPiecesIsReadWhole() throws Exception {
        TestPeer alice = online("alice");
        TestPeer bob = online("bob");
        String text = "first\n\nsecond";
        // The packet is encoded as TestPeer would send it, and a newline is appended after it.
        String data = PacketProcessor.processOutboundData(
                XMLConversionUtil.convertToXML(im(alice, bob.username, text, InstantMessage.IMType.NORMAL))) + "\n";
        // The split falls three characters into the first "second" in the data, so the first piece
        // ends after the blank line and the packet's end comes only with the second piece.
        int split = data.indexOf("second") + 3;
        // Writing to the raw socket output bypasses TestPeer.send, so the bytes go out in two
        // separate writes.
        OutputStream out = alice.wrapper.getSocket().getOutputStream();
        out.write(data.substring(0, split).getBytes("UTF-8"));
        out.flush();
        // The pause lets the server read the first piece alone before the rest arrives.
        Thread.sleep(300);
        out.write(data.substring(split).getBytes("UTF-8"));
        assertEquals(text, bob.next(IMAction.class).getIM().getMessageTxt());
    }

    @Test
    public void conferenceCarriesInvitationsMembersAndMessages() throws Exception {
        TestPeer alice = online("alice");
        TestPeer bob = online("bob");
        TestPeer carol = online("carol");
        String session = TestPeer.newName("conf");
        ConferenceInvite invite = new ConferenceInvite();
        invite.setSessionID(session);
        invite.setInvitees(new HashSet<String>(Arrays.asList(bob.username)));
        alice.send(invite);
        // The invite reaches bob with alice as the inviter, and bob's ConferenceInviteResponse
        // then makes alice see him join.
        assertEquals(alice.username, field(bob.next(ConferenceInvite.class), "invitedBy"));
        bob.send(new ConferenceInviteResponse(session));
        assertModified(alice.next(ConfSessionModified.class), bob.username, ConfSessionModified.Modification.MEMBER_JOINED);

        ConferenceJoinInvite join = new ConferenceJoinInvite();
        join.setSessionID(session);
        join.setInvitee(carol.username);
        // bob, now a member, invites carol into the same session; when she accepts, both earlier
        // members are told.
        bob.send(join);
        assertEquals(bob.username, field(carol.next(ConferenceJoinInvite.class), "invitedBy"));
        carol.send(new ConferenceInviteResponse(session));
        assertModified(alice.next(ConfSessionModified.class), carol.username, ConfSessionModified.Modification.MEMBER_JOINED);
        assertModified(bob.next(ConfSessionModified.class), carol.username, ConfSessionModified.Modification.MEMBER_JOINED);

        carol.send(new GetConfMembersRequest(session));
        Map<String, ClientStatus> members = carol.next(GetConfMembersRequest.class).getConfMembers();
        // The member list includes all three users, the one who started the conference among them.
        assertEquals(new HashSet<String>(Arrays.asList(alice.username, bob.username, carol.username)), members.keySet());

        InstantMessage confMsg = new InstantMessage(InstantMessage.IMType.CONFERENCE_MSG);
        confMsg.setFromUser(alice.username);
        confMsg.setSessionID(session);
        confMsg.setMessageTxt("to all");
        IMAction action = new IMAction();
        action.setIM(confMsg);
        alice.send(action);
        // One CONFERENCE_MSG to the session reaches each other member.
        assertEquals("to all", bob.next(IMAction.class).getIM().getMessageTxt());
        assertEquals("to all", carol.next(IMAction.class).getIM().getMessageTxt());
        // the sender does not get its own conference message back
        bob.send(im(bob, alice.username, "direct", InstantMessage.IMType.NORMAL));
        assertEquals("direct", alice.next(IMAction.class).getIM().getMessageTxt());

        // a message for a conference that has ended is dropped
        confMsg.setSessionID(TestPeer.newName("ended"));
        // Called directly on the test thread with alice's wrapper, so the test passes only if
        // handling a message for an unknown session returns without throwing.
        action.executeOnServer(alice.wrapper);
    }

    @Test
    public void logoffTellsTheBuddiesAndTheConferences() throws Exception {
        TestPeer alice = online("alice");
        TestPeer bob = online("bob");
        makeBuddies(alice, bob);
        String session = TestPeer.newName("conf");
        ConferenceInvite invite = new ConferenceInvite();
        invite.setSessionID(session);
        invite.setInvitees(new HashSet<String>(Arrays.asList(bob.username)));
        alice.send(invite);
        bob.next(ConferenceInvite.class);
        bob.send(new ConferenceInviteResponse(session));
        alice.next(ConfSessionModified.class);

        bob.send(new LogoffAction());
        // bob's logoff must first appear to alice as a MEMBER_LEFT for the conference and then as
        // an OFFLINE status change.
        assertModified(alice.next(ConfSessionModified.class), bob.username, ConfSessionModified.Modification.MEMBER_LEFT);
        assertStatus(alice.next(BuddyStatusChanged.class), bob.username, ClientStatus.OFFLINE);
        // No socket wrapper is left registered for bob after the logoff.
        assertNull(SocketWrapperPool.getSocketWrapper(bob.username));
    }

    @Test
    public void droppedConnectionIsSeenOfflineByTheBuddies() throws Exception {
        TestPeer alice = online("alice");
        TestPeer bob = online("bob");
        makeBuddies(alice, bob);
        // The socket is closed without a LogoffAction; the server must still treat bob as gone.
        bob.wrapper.getSocket().close();
        assertStatus(alice.next(BuddyStatusChanged.class), bob.username, ClientStatus.OFFLINE);
        assertNull(SocketWrapperPool.getSocketWrapper(bob.username));
    }

    @Test
    public void interceptorsSeeTheInterceptablePacketsOfTheirDirection() throws Exception {
        Object config = ConfigFactory.getInstance().getConfiguration();
        // Class names are set on the running configuration; OutboundInterceptor subclasses
        // RecordingInterceptor so that its records are kept under its own class.
        TestPeer.setField(config, "inboundInterceptors", Arrays.asList(RecordingInterceptor.class.getName()));
        TestPeer.setField(config, "outboundInterceptors", Arrays.asList(OutboundInterceptor.class.getName()));
        try {
            TestPeer alice = online("alice");
            TestPeer bob = online("bob");
            alice.send(im(alice, bob.username, "seen", InstantMessage.IMType.NORMAL));
            bob.next(IMAction.class);
        } finally {
            // Both lists are emptied in finally, so the interceptors do not stay active for later
            // tests.
            TestPeer.setField(config, "inboundInterceptors", new ArrayList<String>());
            TestPeer.setField(config, "outboundInterceptors", new ArrayList<String>());
        }
        // signups and logins are not interceptable; the message is, on its way into the server
        // and on its two ways out (the test's own connection shares the server's settings)
        assertEquals(Arrays.asList(IMAction.class), RecordingInterceptor.seen.get(RecordingInterceptor.class));
        // RecordingInterceptor.seen is static and not cleared here, so these exact lists hold only
        // while no other test has run these interceptors.
        assertEquals(Arrays.asList(IMAction.class, IMAction.class), RecordingInterceptor.seen.get(OutboundInterceptor.class));
    }

    @Test
    public void packetReplacedByAnInboundInterceptorIsTheOneHandled() throws Exception {
        Object config = ConfigFactory.getInstance().getConfiguration();
        // Only the inbound list changes here; the outbound list stays as it is.
        TestPeer.setField(config, "inboundInterceptors", Arrays.asList(ReplacingInterceptor.class.getName()));
        try {
            TestPeer alice = online("alice");
            TestPeer bob = online("bob");
            alice.send(im(alice, bob.username, "original", InstantMessage.IMType.NORMAL));
            // bob gets the text of the packet that the interceptor returned, not the original one.
            assertEquals("replaced", bob.next(IMAction.class).getIM().getMessageTxt());
        } finally {
            TestPeer.setField(config, "inboundInterceptors", new ArrayList<String>());
        }
    }

    /** Replaces each message by a new one of the text "replaced" to the same users. */
    public static class ReplacingInterceptor implements Interceptor {
        /**
         * Casts to IMAction without a check, so it relies on the message being the only inbound
         * packet that reaches it; the recording test finds only IMAction inbound.
         */
        public Packet intercept(Packet packet, PeerSocketWrapper peerInfo) {
            InstantMessage im = new InstantMessage(InstantMessage.IMType.NORMAL);
            // Only the targets are copied, so the new message reaches the same users with nothing
            // else taken from the original.
            im.setTargetUsers(((IMAction) packet).getIM().getTargetUsers());
            im.setMessageTxt("replaced");
            IMAction replaced = new IMAction();
            replaced.setIM(im);
            return replaced;
        }

        public boolean interruptOnException() {
            return false;
        }
    }

    @Test
    public void workerRunsItsNextWorkAfterAFailingOne() throws Exception {
        // failed confirms that the first work ran; ran confirms that the second one ran on the
        // same worker.
        CountDownLatch failed = new CountDownLatch(1), ran = new CountDownLatch(1);
        Worker worker = WorkerFactory.getInstance().getWorker();
        worker.assignWork(() -> {
            failed.countDown();
            throw new IllegalStateException("the work fails");
        });
        worker.doWork();
        // Waiting here makes sure the first work has started and thrown before the second work is
        // assigned.
        failed.await();
        // the same worker, as the pool hands it out again
        worker.assignWork(ran::countDown);
        worker.doWork();
        // A five-second bound, so a worker stuck after the failure fails the test instead of
        // hanging it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    /** Records the classes of the packets that it intercepts, by interceptor class. */
    public static class RecordingInterceptor implements Interceptor {
        /**
         * Shared by every instance and keyed by the runtime class, so RecordingInterceptor and
         * OutboundInterceptor keep separate lists. Each update is made under the map's own lock.
         */
        static final Map<Class<?>, List<Class<?>>> seen = new HashMap<Class<?>, List<Class<?>>>();

        public Packet intercept(Packet packet, PeerSocketWrapper peerInfo) {
            synchronized (seen) {
                // The list for a class is made on that class's first packet.
                if (!seen.containsKey(getClass())) {
                    seen.put(getClass(), new ArrayList<Class<?>>());
                }
                seen.get(getClass()).add(packet.getClass());
            }
            // The packet is returned unchanged, so recording does not alter what the server
            // handles.
            return packet;
        }

        public boolean interruptOnException() {
            return false;
        }
    }

    public static class OutboundInterceptor extends RecordingInterceptor {
    }

    private static BuddyRequest buddyRequest(TestPeer from, String to, String message) {
        BuddyRequest request = new BuddyRequest();
        request.setFrom(from.username);
        request.setTo(to);
        request.setMessage(message);
        return request;
    }

    private static IMAction im(TestPeer from, String to, String text, InstantMessage.IMType type) {
        InstantMessage im = new InstantMessage(type);
        im.setFromUser(from.username);
        im.setTargetUsers(new String[] { to });
        im.setMessageTxt(text);
        IMAction action = new IMAction();
        action.setIM(im);
        return action;
    }

    /**
     * Full handshake: bob reads the request, answers with acceptance, and alice must see bob's
     * response before the helper returns, so both buddy lists are set when it ends.
     */
    private static void makeBuddies(TestPeer alice, TestPeer bob) throws Exception {
        alice.send(buddyRequest(alice, bob.username, null));
        bob.next(BuddyRequest.class);
        BuddyResponse response = new BuddyResponse();
        response.setFrom(bob.username);
        response.setTo(alice.username);
        response.setAccepted(true);
        bob.send(response);
        assertEquals(bob.username, field(alice.next(BuddyResponse.class), "from"));
    }

    private static Map<String, ClientStatus> buddies(TestPeer peer) throws Exception {
        peer.send(new GetBuddiesAction());
        // Reads the private buddyStateMap of the answer by name; the map type is not checked.
        return field(peer.next(GetBuddiesAction.class), "buddyStateMap");
    }

    private static Map<AsyncTransaction, Long> offlineMessages(TestPeer peer) throws Exception {
        peer.send(new OfflineMsgsQuery());
        return field(peer.next(OfflineMsgsQuery.class), "asyncTxDateMap");
    }

    private static <T extends Packet> T nextPacketOf(TestPeer peer, Class<T> expected, Class<? extends Packet> other)
            throws Exception {
        Packet packet = peer.next(Packet.class);
        // Reads and skips every packet of neither type; with no matching packet, peer.next decides
        // how the wait ends.
        while (!expected.isInstance(packet) && !other.isInstance(packet)) {
            packet = peer.next(Packet.class);
        }
        // If the packet found is of the other type, the cast throws ClassCastException and fails
        // the caller.
        return expected.cast(packet);
    }

    private static void waitUntilStored(String username, long count) throws Exception {
        // Up to 50 polls 100 ms apart, about 5 s in all, each with its own session closed in
        // finally.
        for (int i = 0; i < 50; i++) {
            Session session = HibernateCoordinator.getInstance().getSession();
            try {
                // The count is unboxed and compared exactly, so more stored packets than expected
                // also keep the loop waiting until it fails.
                if (count == (Long) session.createQuery("select count(*) from PersistentPacket p where p.user.username = :u")
                        .setString("u", username).uniqueResult()) {
                    return;
                }
            } finally {
                HibernateCoordinator.getInstance().closeSession(session);
            }
            Thread.sleep(100);
        }
        fail("packet not stored for " + username);
    }

    private static void assertStatus(BuddyStatusChanged changed, String username, ClientStatus status) throws Exception {
        assertEquals(username, field(changed, "username"));
        assertEquals(status, field(changed, "status"));
    }

    private static void assertModified(ConfSessionModified modified, String member, ConfSessionModified.Modification kind)
            throws Exception {
        assertEquals(member, field(modified, "member"));
        assertEquals(kind, field(modified, "modification"));
    }

    private static void assertClosed(TestPeer peer) throws Exception {
        try {
            // Any packet read means the connection is still open, so the test fails.
            peer.next(Packet.class);
            fail("connection still open");
        } catch (SocketTimeoutException e) {
            fail("connection still open");
        } catch (IOException expected) {
            // the server closed the connection
        }
    }
}
