/*
 * Drives the server over real sockets as a client would. The server must already be listening,
 * through startServer or ServerProcess, because each TestPeer connects to localhost:PORT in its
 * constructor. signup uses a connection of its own, and online then logs in on a second
 * connection. send writes packets through the PeerSocketWrapper. next reads incoming packets and
 * converts them, dropping those that are not of the requested type. field and setField reach
 * private fields by reflection.
 */
package net.sf.pritelor.server;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.UUID;

import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PacketProcessor;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.XMLConversionUtil;
import net.sf.pritelor.common.credentials.DigestedCredentials;
import net.sf.pritelor.common.packet.AuthenticationAction;
import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.common.packet.SignupAction;

/**
 * A user's connection to the server under test, sending and reading
 * the packets as the client does (the shipped settings: port 5225,
 * digested credentials).
 */
public class TestPeer {
    /**
     * Both startServer's polling and every peer socket use this port, so it must match the port
     * the server's settings open.
     */
    public static final int PORT = 5225;

    public final String username;
    public final PeerSocketWrapper wrapper;

    public TestPeer(String username) throws IOException {
        this.username = username;
        Socket socket = new Socket("localhost", PORT);
        // A read in next that waits longer than 10000 ms fails instead of blocking the test
        // indefinitely.
        socket.setSoTimeout(10000);
        wrapper = new PeerSocketWrapper(socket);
    }

    /** Starts the server as its start command does and waits until it listens. */
    public static void startServer() throws Exception {
        // The loop probes every 200 ms for up to 100 tries, about 20 s in all. Each probe opens a
        // short connection that never logs in.
        ServerMain.main(new String[0]);
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("localhost", PORT).close();
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("server does not listen");
    }

    public static String newName(String prefix) {
        // This takes eight hex characters of a random UUID, so "alice" becomes something like
        // "alice3f2a9c01". Repeated runs against the same user store are then unlikely to sign up
        // a name that already exists.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    public static DigestedCredentials credentials(String username, String password) {
        DigestedCredentials credentials = new DigestedCredentials();
        credentials.setUsername(username);
        credentials.setPassword(password);
        return credentials;
    }

    public static SignupAction signup(String username, String password) throws Exception {
        TestPeer peer = new TestPeer(username);
        SignupAction signup = new SignupAction();
        signup.setCredentials(credentials(username, password));
        peer.send(signup);
        // Returns the server's SignupAction reply, which callers check with isAccepted.
        return peer.next(SignupAction.class);
    }

    public AuthenticationAction login(String password, ClientStatus status) throws Exception {
        AuthenticationAction auth = new AuthenticationAction();
        auth.setCredentials(credentials(username, password));
        auth.setStatus(status);
        send(auth);
        return next(AuthenticationAction.class);
    }

    /** Signs a new user up and logs it in. */
    public static TestPeer online(String prefix) throws Exception {
        String username = newName(prefix);
        assertTrue(signup(username, "secret").isAccepted());
        // The login goes over a fresh connection, not the one signup used.
        TestPeer peer = new TestPeer(username);
        assertTrue(peer.login("secret", ClientStatus.AVAILABLE).isAuth());
        return peer;
    }

    public void send(Packet packet) {
        wrapper.dispatchPacket(packet);
    }

    /** Reads packets until one of the given type comes; fails on a closed connection or after 10 s. */
    public <T extends Packet> T next(Class<T> type) throws Exception {
        while (true) {
            String data = wrapper.getPacketStreamReader().readPacket();
            // A null result from readPacket is skipped and reading repeats.
            if (data != null) {
                Packet packet = XMLConversionUtil.convertToPacket(PacketProcessor.processInboundData(data));
                // A packet of any other type is discarded here, so a later next call cannot see
                // it.
                if (type.isInstance(packet)) {
                    return type.cast(packet);
                }
            }
        }
    }

    /** A field of a packet that has no getter for it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object packet, String name) throws Exception {
        // getDeclaredField searches only the packet's own class, so an inherited field throws
        // NoSuchFieldException.
        Field field = packet.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // assigns the result.
        return (T) field.get(packet);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
