package net.sf.pritelor.common;

import net.sf.pritelor.exception.CatchupException;

/**
 * Defines a facet to parse a particular message from
 * specified string content.
 */
public interface MessageParser {
	/**
	 * Parses a message from the given input string and
	 * stores the parsed message within the parser. That
	 * is, further calls to the parser shall always return
	 * the parsed message.
	 * @param inputMessage
	 * @throws CatchupException
	 */
	public void parse(String inputMessage) throws CatchupException;
}
