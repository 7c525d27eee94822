package net.sf.pritelor.common;

/**
 * Used in asynchronous communication. Encapsulates the
 * message in a wrapper bean that distinguishes it 
 * from InstantMessage and any other messages passed around.
 */
public class PacketMsgEvent extends GenericMessageEvent implements MessageEvent {
	/**
	 * The connection the message arrived on; GenericSocketReader sets it before notifying
	 * listeners.
	 */
	private PeerSocketWrapper peerSocketWrapper;

	public PeerSocketWrapper getClient() {
		return peerSocketWrapper;
	}

	public void setClient(PeerSocketWrapper peerSocketWrapper) {
		this.peerSocketWrapper = peerSocketWrapper;
	}
}
