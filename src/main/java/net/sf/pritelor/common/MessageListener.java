package net.sf.pritelor.common;

/**
 * Implemented by classes objects of which would want to
 * receive messages (or actions in general) from some message
 * emitter. The <code>MessageEvent</code> encapsulates the
 * actual message within it.
 */
public interface MessageListener {

	/**
	 * Processes the message event received from source.
	 * @param msgEvent
	 */
	void processMessage(MessageEvent msgEvent);
}
