/*
 * Reads the packets the server sends, on whichever thread runs this as work, passing each to a
 * ClientsideMsgListener and so to ClientsidePacketHandler on that same thread.
 */
package net.sf.pritelor.client.util;

import net.sf.pritelor.common.GenericSocketReader;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.workers.Work;
import net.sf.pritelor.exception.CatchupException;

/**
 * Reads the packets that the server sends on the client's connection and
 * hands them to a <code>ClientsideMsgListener</code>.
 */
public class ClientsideSocketReader extends GenericSocketReader implements Work {

    public ClientsideSocketReader(PeerSocketWrapper peerSocketWrapper) {
        super(peerSocketWrapper);
        // The listener is added in the constructor, so it is already registered when execute
        // starts reading.
        addMsgListener(new ClientsideMsgListener());
    }

    @Override
    public void execute() {
        try {
            // A CatchupException from reading ends this work and is only logged.
            startReading();
        } catch (CatchupException e) {
            LoggerFactory.getAsyncLogger().error(e);
        }
    }

    @Override
    public void handleReadException(Exception ex) {
        // A failed read is logged at info level as the server connection closing, not as an error.
        LoggerFactory.getAsyncLogger().info("Connection to the server closed: " + ex.getMessage());
    }

}
