package net.sf.pritelor.common;

/**
 * This is a wrapper for messages passed around
 * in catchup messaging system.
 */
public interface MessageEvent {

	/** 
	 * Sets a message for this <code>MessageEvent</code>.
	 * @param message
	 */
	void setMessage(String message);

	/**
	 * Gets the message associated with this <code>MessageEvent</code>.
	 * @return Message associated
	 */
	String getMessage();
}
