/*
 * Checks two ways the server ends. Running ShutdownSequence in this JVM must send each logged-in
 * client a ForceLogoffAction whose reason is "Server shut down". Stopping a separate server
 * process with a terminate signal must end it on its own while a connection is still open and not
 * logged in.
 */
package net.sf.pritelor.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import net.sf.pritelor.common.packet.ForceLogoffAction;

import org.junit.Test;

/**
 * The server's shutdown, in a JVM of its own since it ends the server.
 */
public class ShutdownSequenceTest {

    @Test
    public void shutdownLogsEveryConnectedClientOff() throws Exception {
        TestPeer.startServer();
        TestPeer alice = TestPeer.online("alice");
        TestPeer bob = TestPeer.online("bob");
        // run is called directly, not through a shutdown hook. Each peer then reads past any other
        // packets until its ForceLogoffAction arrives.
        new ShutdownSequence().run();
        assertEquals("Server shut down", TestPeer.field(alice.next(ForceLogoffAction.class), "reason"));
        assertEquals("Server shut down", TestPeer.field(bob.next(ForceLogoffAction.class), "reason"));
    }

    @Test
    public void sigtermEndsTheServerWhileAConnectionHasNotLoggedIn() throws Exception {
        // The copy lowers auth-timeout from 60 to 2, but only if config.xml holds exactly
        // "<auth-timeout>60<". Otherwise String.replace leaves the file unchanged.
        ServerProcess server = new ServerProcess(
                ServerProcess.copyOfSettings("<auth-timeout>60<", "<auth-timeout>2<"), TestPeer.PORT);
        try (Socket notLoggedIn = new Socket("localhost", TestPeer.PORT)) {
            Thread.sleep(500); // a worker now reads the connection
            // stop returns false only when the process was still alive after 10 s and had to be
            // killed.
            assertTrue("the server was killed", server.stop());
        }
    }
}
