package net.sf.pritelor.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.pritelor.exception.CatchupException;

/**
 * Implements the <code>SocketReader</code> interface and 
 * should work by most implementations. 
 */
public abstract class GenericSocketReader implements SocketReader {
	protected PeerSocketWrapper peerSocketWrapper;
	private final List<MessageListener> msgListeners = new ArrayList<MessageListener>();

	public GenericSocketReader(PeerSocketWrapper peerSocketWrapper) {
		this.peerSocketWrapper = peerSocketWrapper;
	}

	/**
	 * Starts reading packets from the socket. This method 
	 * is not asynchronous (it's the caller's responsibility to
	 * run it in a thread). 
	 * @throws CatchupException
	 */
	@Override
	public void startReading() throws CatchupException {
		PacketStreamReader reader = peerSocketWrapper.getPacketStreamReader();
		try {
			String packetData;
			// Loops until the wrapper is cleaned, which may happen from another thread. A null
			// read means no packet data and is skipped.
			while (!peerSocketWrapper.isCleaned()) {
				packetData = reader.readPacket();
				if (packetData != null) {
					notifyListeners(packetData);
				}
			}
		} catch (IOException e) {
			// End of stream arrives here too, as the EOFException thrown by PacketStreamReader.
			handleReadException(e);
		} finally {
			// The wrapper is cleaned however reading stops; clean() does nothing if it already
			// ran.
			peerSocketWrapper.clean();
		}
	}
	
	/**
	 * Adds a <code>MessageListener</code> object
	 * that shall receive all incoming data from this reader.
	 * @param msgListener
	 */
	@Override
	public void addMsgListener(MessageListener msgListener) {
		msgListeners.add(msgListener);
	}

	/**
	 * Notifies the message listeners. Should be called 
	 * with newly read input.
	 * @param input
	 */
	@Override
	public void notifyListeners(String input) {
		for (MessageListener msgListener : msgListeners) {
			// Each listener gets its own event object, so one listener changing it cannot affect
			// the others.
			PacketMsgEvent packetMsgEvent = new PacketMsgEvent();
			packetMsgEvent.setClient(peerSocketWrapper);
			packetMsgEvent.setMessage(input);
			msgListener.processMessage(packetMsgEvent);
		}
	}	
}
