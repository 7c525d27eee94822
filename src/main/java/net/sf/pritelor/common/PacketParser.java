/*
 * Turns one framed inbound string into a Packet: marker lines are stripped first, then the
 * remaining XML is converted and kept for getPacket.
 */
package net.sf.pritelor.common;

import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.exception.CatchupException;

/**
 * Parser for packets.
 */
public class PacketParser implements MessageParser {
	private Packet packet;

	public Packet getPacket() {
		return packet;
	}

	@Override
	public void parse(String inputMessage) throws CatchupException {
		String processedStr = PacketProcessor.processInboundData(inputMessage);
		packet = XMLConversionUtil.convertToPacket(processedStr);
	}
}
