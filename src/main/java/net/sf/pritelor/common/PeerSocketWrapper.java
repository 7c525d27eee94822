/*
 * Wraps one connected socket as a packet reader and an auto-flushing writer, and lets wrappers be
 * tied as mutual Observable peers. A tied wrapper receives the other's notifications through
 * update, which sends the event object out as a packet, so any notifyObservers argument must be a
 * Packet. clean closes the socket once and, in server mode, removes the user from conference
 * sessions.
 */
package net.sf.pritelor.common;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import net.sf.pritelor.common.interceptor.Interceptor;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.server.conference.ConferenceSessionPool;

/**
 * Client-Server communication socket wrapper.
 */
public class PeerSocketWrapper extends Observable implements Observer {
	private PacketStreamReader reader = null;
	private PrintWriter writer = null;
	private Socket socket;
	private String username;
	private boolean cleaned;
	private ClientStatus status;
	private Timer authTimer;
	private boolean serverMode;
	
	public PeerSocketWrapper(Socket socket) throws UnknownHostException, IOException {
		this.socket = socket;
		reader = new PacketStreamReader(socket.getInputStream());
		writer = new PrintWriter(socket.getOutputStream(), true);
	}

	public PeerSocketWrapper(Socket socket, boolean serverMode) throws UnknownHostException, IOException {
		this(socket);
		this.serverMode = serverMode;
	}

	public Socket getSocket() {
		return socket;
	}

	public void clean() {
		// The cleaned flag makes repeat calls do nothing; it is set before closing, so a read loop
		// polling isCleaned stops after this call.
		if (!cleaned) {
			setChanged();
			cleaned = true;
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			// The username is cleared only in server mode, after it was used to leave sessions.
			if (serverMode) {
				ConferenceSessionPool.removeFromAllSessions(username);
				username = null;
			}
		}
	}

	public void setStatus(ClientStatus status) {
		setChanged();
		this.status = status;
	}

	public ClientStatus getStatus() {
		return status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
		setChanged();
		// Setting a name cancels a pending authentication timer, if one was set.
		if (authTimer != null) {
			authTimer.cancel();
		}
	}

	public boolean isCleaned() {
		return cleaned;
	}

	public PacketStreamReader getPacketStreamReader() {
		return reader;
	}

	public void dispatchPacket(Packet packet) {
		// Locking on the writer keeps concurrent dispatches from interleaving their framed output;
		// failures are logged, so callers never see an exception.
		synchronized (writer) {
			try {
				packet = PacketProcessor.runThruInterceptors(packet, this, Interceptor.Direction.OUTBOUND);
				String packetXML = XMLConversionUtil.convertToXML(packet);
				writer.println(PacketProcessor.processOutboundData(packetXML));
				writer.flush();
			} catch (Exception e) {
				LoggerFactory.getAsyncLogger().error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void update(Observable observedClient, Object event) {
		Packet packet = (Packet) event;
		dispatchPacket(packet);
	}

	/**
	 * Ties are two-way: each wrapper observes the other.
	 */
	public void tie(PeerSocketWrapper peerSocketWrapper) {
		addObserver(peerSocketWrapper);
		peerSocketWrapper.addObserver(this);
	}

	public void untie(PeerSocketWrapper peerSocketWrapper) {
		deleteObserver(peerSocketWrapper);
		peerSocketWrapper.deleteObserver(this);
	}

	public void untieAll() {
		deleteObservers();
	}

	public void setAuthTimer(Timer authTimer) {
		this.authTimer = authTimer;
	}
}
