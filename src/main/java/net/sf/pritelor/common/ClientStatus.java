package net.sf.pritelor.common;

/**
 * Defines the status of a user (client of the messaging system). As
 * can be seen, <code>IDLE</code> and <code>OFFLINE</code> are for
 * internal use only since <code>displayable</code> property is set
 * to <code>false</code>. These two should be returned to the client
 * in place of other statuses if user has not done any activity for
 * some time (<code>IDLE</code>) or has logged off (<code>OFFLINE</code>).
 */
public enum ClientStatus {
	/**
	 * Only these four have displayable set to true; IDLE and OFFLINE carry false, so
	 * isDisplayable() is what separates statuses a user may choose from those the system assigns.
	 */
	AVAILABLE("Available", true), AWAY("Away", true), BUSY("Busy", true), INVISIBLE("Invisible", true),
	IDLE("Idle", false), OFFLINE("Offline", false);
	
	private final boolean displayable;
	private final String displayText;
	
	private ClientStatus(String text, boolean displayable) {
		this.displayText = text;
		this.displayable = displayable;
	}
	
	public String getDisplayText() {
		return displayText;
	}
	
	public boolean isDisplayable() {
		return displayable;
	}
}
