package net.sf.pritelor.common;

import net.sf.pritelor.exception.CatchupException;

/**
 * Reads any incoming information packets from client. 
 * Can be implemented by implementation specific classes 
 * that will process the incoming data asynchronously.
 */
public interface SocketReader {	

	/**
	 * Starts reading packets from the socket. This method 
	 * is not asynchronous (it's the caller's responsibility to
	 * run it in a thread). 
	 * @throws CatchupException
	 */
	void startReading() throws CatchupException;

	/**
	 * Adds a <code>MessageListener</code> object
	 * that shall receive all incoming data from this reader.
	 * @param msgListener
	 */
	void addMsgListener(MessageListener msgListener);

	/**
	 * Notifies the message listeners. Should be called 
	 * with newly read input.
	 * @param input
	 */
	void notifyListeners(String input);

	/**
	 * Should be implemented by concrete classes 
	 * to handle the indicated exception.
	 */
	public void handleReadException(Exception e);
}
