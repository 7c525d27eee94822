package net.sf.pritelor.common;

import net.sf.pritelor.common.crypto.CryptoHelper;

/**
 * An instant message that follows IM protocol of the messaging system.
 */
public class InstantMessage {
	private String fromUser;
	private String[] targetUsers;
	/**
	 * Held in encoded form: setMessageTxt() encodes and getMessageTxt() decodes, so anything
	 * serializing this object sees only the encoded text.
	 */
	private String messageTxt;
	private long sentTimeMillis;
	/**
	 * Fixed at construction; there is no setter.
	 */
	private final IMType type;
	private String sessionID;
	/**
	 * Defaults to false.
	 */
	private boolean offlineMessage;
	
	/**
	 * Creates an instant message with specified <code>type</code>.
	 * @param type
	 */
	public InstantMessage(IMType type) {
		this.type = type;
	}
	
	/**
	 * Determines type of the message.
	 *
	 */
	public enum IMType {
		NORMAL, SHOCK, UNREACHABLE, ANNOUNCEMENT, CONFERENCE_MSG;
	}

	/**
	 * Returns whether this IM was sent when user
	 * was offline.
	 * @return
	 */
	public boolean isOfflineMessage() {
		return offlineMessage;
	}

	public void setOfflineMessage(boolean offline) {
		this.offlineMessage = offline;
	}

	/**
	 * Returns the time when this message was sent.
	 * @return
	 */
	public long getSentTimeMillis() {
		return sentTimeMillis;
	}

	public void setSentTimeMillis(long sentTimeMillis) {
		this.sentTimeMillis = sentTimeMillis;
	}

	/**
	 * Returns who sent this message.
	 * @return
	 */
	public String getFromUser() {
		return fromUser;
	}

	/**
	 * Sets the user who sent this message.
	 * @param fromUser
	 */
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	/**
	 * Returns a list of users targeted by this IM.
	 * @return
	 */
	public String[] getTargetUsers() {
		return targetUsers;
	}

	/**
	 * Sets a list of targetted users for this IM.
	 * @param targetUsers
	 */
	public void setTargetUsers(String[] targetUsers) {
		this.targetUsers = targetUsers;
	}

	/**
	 * Returns actual IM message text.
	 * @return
	 */
	public String getMessageTxt() {
		// Null passes through unchanged. new String(byte[]) uses the platform default charset, as
		// getBytes() does when encoding, so both ends need matching defaults for non-ASCII text.
		return messageTxt == null ? messageTxt : new String(CryptoHelper.getDecoded(messageTxt));
	}

	public void setMessageTxt(String messageTxt) {
		// Null is stored as null instead of being encoded.
		this.messageTxt = messageTxt == null ? messageTxt : CryptoHelper.getEncoded(messageTxt.getBytes());
	}

	/**
	 * Returns type of this IM.
	 * @return
	 */
	public IMType getType() {
		return type;
	}

	/**
	 * Sets the session identifier if this IM is under 
	 * a conversation among a set of users.
	 * @param sessionID
	 */
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Returns the session identifier if this IM is part of
	 * a conversation.
	 * @return
	 */
	public String getSessionID() {
		return sessionID;
	}
}
