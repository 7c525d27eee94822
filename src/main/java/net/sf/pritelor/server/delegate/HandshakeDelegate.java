/*
 * For a newly accepted connection, this arms a one-shot timer, stores it on the connection
 * wrapper, and then reads the connection's packets on the calling thread. The timer drops the
 * connection if no username has been set by the time it fires.
 */
package net.sf.pritelor.server.delegate;

import java.util.Timer;
import java.util.TimerTask;

import net.sf.pritelor.common.ConfigFactory;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.workers.Work;
import net.sf.pritelor.server.config.ServerConfiguration;
import net.sf.pritelor.server.util.ServersideMsgListener;
import net.sf.pritelor.server.util.ServersideSocketReader;

/**
 * Takes over a newly accepted connection: drops it if it does not log in
 * within the authentication timeout, and reads its packets.
 * 
 */
public class HandshakeDelegate implements Work {

    private final PeerSocketWrapper peerSocketWrapper;

    public HandshakeDelegate(PeerSocketWrapper peerSocketWrapper) {
        this.peerSocketWrapper = peerSocketWrapper;
    }

    public void execute() {
        ServerConfiguration config = (ServerConfiguration) ConfigFactory.getInstance().getConfiguration();
        // A daemon timer, so that a timer still pending does not keep the JVM running.
        final Timer authTimer = new Timer(true);
        // The configured timeout counts seconds and is multiplied by 1000L as a long; for example,
        // 30 gives 30000 ms.
        authTimer.schedule(new TimerTask() {
            public void run() {
                // A null username means the peer has not logged in; the isCleaned check skips a
                // connection that is already closed.
                if (peerSocketWrapper.getUsername() == null && !peerSocketWrapper.isCleaned()) {
                    LoggerFactory.getAsyncLogger().debug("Authentication timed out for "
                            + peerSocketWrapper.getSocket().getRemoteSocketAddress());
                    peerSocketWrapper.clean();
                }
                // Cancelled whether or not the connection was dropped, so the timer thread ends
                // after this single run.
                authTimer.cancel();
            }
        }, config.getAuthTimeout() * 1000L);
        peerSocketWrapper.setAuthTimer(authTimer);

        ServersideSocketReader reader = new ServersideSocketReader(peerSocketWrapper);
        reader.addMsgListener(new ServersideMsgListener());
        // Called directly, so the reading runs on this execute's own thread.
        reader.execute();
    }
}
