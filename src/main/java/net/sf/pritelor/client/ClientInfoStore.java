package net.sf.pritelor.client;

import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;

/**
 * Holds the logged in client's own connection to the server and its own
 * status. Both are set at login.
 */
public class ClientInfoStore {

    private static volatile PeerSocketWrapper peerSocketWrapper;

    private static volatile ClientStatus status;

    private ClientInfoStore() {
    }

    public static PeerSocketWrapper getPeerSocketWrapper() {
        return peerSocketWrapper;
    }

    public static void setPeerSocketWrapper(PeerSocketWrapper peerSocketWrapper) {
        ClientInfoStore.peerSocketWrapper = peerSocketWrapper;
    }

    public static ClientStatus getStatus() {
        return status;
    }

    public static void setStatus(ClientStatus status) {
        ClientInfoStore.status = status;
    }
}
