package net.sf.pritelor.common.packet;

import net.sf.pritelor.common.PeerSocketWrapper;

/**
 * A packet whose work is split into a server half and a client half.
 */
public interface AsyncTransaction extends Packet {

    /**
     * Executed when the packet is received on the client side.
     */
    void executeOnClient();
    
    /**
     * Executed when the packet is received on the server side.
     */
    void executeOnServer(PeerSocketWrapper peerSocketWrapper);
    
    
}
