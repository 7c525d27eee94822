package net.sf.pritelor.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Understands single packet boundaries in a live incoming
 * stream and returns a single packet at a time during
 * each read.
 */
public class PacketStreamReader {
	private InputStream in;
	
	/**
	 * Creates a packet stream reader that reads packets
	 * from the given <code>in</code> InputStream; should not
	 * be a null object.
	 * @param in Input stream to read packets from
	 */
	public PacketStreamReader(InputStream in) {
		this.in = in;
	}
	
	/**
	 * Reads a single packet from the underlying stream.
	 * @return Returns packet
	 * @throws IOException 
	 */
	public String readPacket() throws IOException {
		StringBuffer buf = new StringBuffer();
		boolean packetDataStarted = false;
		boolean packetDataEnded = false;
		String line;
		// Lines before the start marker are discarded. The end marker itself is kept in the
		// buffer; processInboundData() removes it later.
		while ((line = readLine()) != null) {
			if (!packetDataStarted) {
				packetDataStarted = line.equals(PacketProcessor.DATA_START_MARKER);
			} else {
				buf.append(line);
				buf.append('\n');
				packetDataEnded = line.equals(PacketProcessor.DATA_END_MARKER);
				if (packetDataEnded) {
					break;
				}
			}
		}
		String retStr = buf.toString().trim();
		// Null when nothing non-blank followed a start marker.
		return retStr.length() > 0 ? retStr : null;
	}
	
	private String readLine() throws IOException {
		int i;
		StringBuffer buf = new StringBuffer();
		while ((i = in.read()) != -1) {
			// Each byte becomes one char, so multi-byte characters arrive split into separate
			// chars.
			char c = (char) i;
			if (c == '\n') {
				break;
			} else {
				buf.append(c);
			}
		}
		// Only end of stream with nothing read throws. An empty line returns "", and a last line
		// without a newline is still returned.
		if (i == -1 && buf.length() == 0) {
			throw new EOFException("End of the packet stream");
		}
		// Trimming also removes a trailing '\r', so CRLF-terminated lines still match the markers.
		return buf.toString().trim();
	}
}
