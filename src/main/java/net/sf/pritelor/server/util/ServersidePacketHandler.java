/*
 * Dispatches a packet to the server-side behaviour of its transaction type, passing along the
 * connection of the client it came from. Asynchronous and synchronous transactions each run their
 * own executeOnServer, and any other packet type is ignored. The raw input string goes to the
 * GenericPacketHandler constructor.
 */
package net.sf.pritelor.server.util;

import net.sf.pritelor.common.GenericPacketHandler;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.packet.AsyncTransaction;
import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.common.packet.SyncTransaction;

public class ServersidePacketHandler extends GenericPacketHandler {

    public ServersidePacketHandler(String input, PeerSocketWrapper peerSocketWrapper) {
        super(input, peerSocketWrapper);
    }

    @Override
    protected void handlePacket(Packet packet) {

        if (packet instanceof AsyncTransaction) {
            AsyncTransaction asyncTx = (AsyncTransaction) packet;
            asyncTx.executeOnServer(peerSocketWrapper);
        } else if (packet instanceof SyncTransaction) {
            SyncTransaction syncTx = (SyncTransaction) packet;
            syncTx.executeOnServer(peerSocketWrapper);
        }

    }

}
