package net.sf.pritelor.common;

import net.sf.pritelor.common.interceptor.Interceptor;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.common.workers.Work;
import net.sf.pritelor.exception.CatchupException;

/**
 * This is a generic <code>Work</code> implementation that reads input
 * string (which must be a valid XML) into a <code>Packet</code> object
 * and passes the read (parsed) object to <code>handlePacket()</code>
 * method. Subtypes shall implement the <code>handlePacket()</code>
 * with desired functionality for the <code>Packet</code>.
 */
public abstract class GenericPacketHandler implements Work {
	protected final String input;
	protected final PeerSocketWrapper peerSocketWrapper;
	public GenericPacketHandler(String input, PeerSocketWrapper peerSocketWrapper) {
		this.input = input;
		this.peerSocketWrapper = peerSocketWrapper;
	}

	@Override
	public void execute() {
		try {
			PacketParser parser = new PacketParser();
			parser.parse(input);
			Packet packet = parser.getPacket();
			if (packet != null) {
				// Inbound interceptors may replace the packet, so subclasses receive the
				// intercepted instance.
				packet = PacketProcessor.runThruInterceptors(packet, peerSocketWrapper, Interceptor.Direction.INBOUND);
				handlePacket(packet);
			}
		} catch (CatchupException e) {
			LoggerFactory.getAsyncLogger().error(e);
		}
	}
	
	protected abstract void handlePacket(Packet packet);
}
