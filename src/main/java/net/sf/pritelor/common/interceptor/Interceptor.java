/*
 * A hook that receives a packet with its peer's socket wrapper and returns a packet, and reports
 * whether its failures should interrupt processing.
 */
package net.sf.pritelor.common.interceptor;

import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.exception.InterceptException;

public interface Interceptor {
	public abstract Packet intercept(Packet packet, PeerSocketWrapper peerInfo)
			throws InterceptException;
	
	public abstract boolean interruptOnException();

	public static enum Direction {
		INBOUND, OUTBOUND
	}
}
