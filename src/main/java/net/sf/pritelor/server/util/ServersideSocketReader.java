/*
 * Runs the reading loop for one client socket as a piece of worker Work on the server. execute
 * starts the base class's read loop and logs any CatchupException. When a read fails, the client
 * is removed from SocketWrapperPool by username, unless its socket wrapper has already been
 * cleaned.
 */
package net.sf.pritelor.server.util;

import net.sf.pritelor.common.GenericSocketReader;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.workers.Work;
import net.sf.pritelor.exception.CatchupException;
import net.sf.pritelor.server.SocketWrapperPool;

public class ServersideSocketReader extends GenericSocketReader implements Work {

    public ServersideSocketReader(PeerSocketWrapper peerSocketWrapper) {
        super(peerSocketWrapper);
    }

    @Override
    public void execute() {
        try {
            startReading();
        } catch (CatchupException e) {
            LoggerFactory.getAsyncLogger().error(e);
        }
    }

    @Override
    public void handleReadException(Exception ex) {

        if (!peerSocketWrapper.isCleaned()) {
            // The isCleaned check stops a second removal for a client whose wrapper has already
            // been cleaned up.
            SocketWrapperPool.removeClient(peerSocketWrapper.getUsername());
        }

    }

}
