package net.sf.pritelor.common.packet;

import java.io.Serializable;

/**
 * Packet is the common interface that needs to be implemented by all
 * the packets that are used for communication between client and server
 * or peer to peer connections.
 */
public interface Packet extends Serializable
{
    
}
