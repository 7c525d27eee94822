package net.sf.pritelor.common;

/**
 * A <code>MessageEvent</code> that simply holds its message.
 * Subtypes may carry additional information about the message.
 */
public class GenericMessageEvent implements MessageEvent {
	private String message;

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
