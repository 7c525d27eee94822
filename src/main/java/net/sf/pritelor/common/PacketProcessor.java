/*
 * Frames outbound XML between start and end marker lines, strips those lines from inbound text,
 * and runs packets through the configured interceptor chain for one direction. The interceptor
 * step reads the configuration held by ConfigFactory, so that factory must be initialized before
 * any packet is intercepted.
 */
package net.sf.pritelor.common;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import net.sf.pritelor.common.interceptor.Interceptor;
import net.sf.pritelor.common.interceptor.NonInterceptable;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.exception.CatchupException;
import net.sf.pritelor.exception.InterceptException;

/**
 * Defines facets for processing outbound and inbound 
 * data passed between the messaging system clients.
 */
public class PacketProcessor {
	public static final String DATA_START_MARKER = "|<<--DATA_START-->>|";
	public static final String DATA_END_MARKER = "|<<--DATA_END-->>|";
	private static final char NL = '\n';
	
	public static Packet runThruInterceptors(Packet packet, PeerSocketWrapper peerSocketWrapper,
			Interceptor.Direction interceptionDirection) throws CatchupException {
		// Null and NonInterceptable packets skip the chain and come back unchanged; otherwise each
		// interceptor receives the previous one's result, in list order.
		if (packet != null && !(packet instanceof NonInterceptable)) {
			Configuration config = ConfigFactory.getInstance().getConfiguration();
			List<Interceptor> interceptors = config.getInterceptors(interceptionDirection);
			for (Interceptor interceptor : interceptors) {
				try {
					packet = interceptor.intercept(packet, peerSocketWrapper);
				} catch (InterceptException e) {
					LoggerFactory.getAsyncLogger().error(e.getMessage());
					// A failing interceptor is logged and skipped, keeping the packet from the
					// prior step, unless it asks to interrupt, which aborts the whole chain.
					if (interceptor.interruptOnException()) {
						throw new CatchupException(e.getMessage());
					}
				}
			}
		}
		return packet;
	}

	/**
	 * Processes inbound data before handing it over for parsing.
	 * @param inboundData
	 * @return Processed data.
	 */
	public static String processInboundData(String inboundData) {
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new StringReader(inboundData));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Only whole lines equal to a marker are dropped; every kept line gets a trailing
				// newline, even if the input had none.
				if (!line.equals(DATA_START_MARKER) && !line.equals(DATA_END_MARKER)) {
					buf.append(line);
					buf.append(NL);
				}
			}
		} catch (Exception e) {
			LoggerFactory.getAsyncLogger().error(e);
		}
		return buf.toString();
	}

	/**
	 * Processes outbound data before it is actually written down
	 * to the output stream.
	 * @param outboundData
	 * @return
	 */
	public static String processOutboundData(String outboundData) {
		StringBuffer buf = new StringBuffer();
		buf.append(DATA_START_MARKER);
		buf.append(NL);
		buf.append(outboundData);
		buf.append(NL);
		buf.append(DATA_END_MARKER);
		return buf.toString();
	}
}
