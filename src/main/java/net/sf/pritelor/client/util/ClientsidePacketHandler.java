package net.sf.pritelor.client.util;

import net.sf.pritelor.common.GenericPacketHandler;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.packet.AsyncTransaction;
import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.common.packet.SyncTransaction;
import net.sf.pritelor.common.workers.Worker;
import net.sf.pritelor.common.workers.WorkerFactory;

/**
 * Runs each <code>AsyncTransaction</code> received from the server on a
 * worker, and hands each <code>SyncTransaction</code> to
 * <code>SyncTransactionManager</code>.
 */
public class ClientsidePacketHandler extends GenericPacketHandler {

    public ClientsidePacketHandler(String input, PeerSocketWrapper peerSocketWrapper) {
        super(input, peerSocketWrapper);
    }

    @Override
    protected void handlePacket(Packet packet) {

        if (packet instanceof AsyncTransaction) {
            AsyncTransaction asyncTx = (AsyncTransaction) packet;
            // not on the reader's thread: executeOnClient may wait for a dialog or a sync response
            Worker worker = WorkerFactory.getInstance().getWorker();
            worker.assignWork(asyncTx::executeOnClient);
            worker.doWork();
        } else if (packet instanceof SyncTransaction) {
            SyncTransactionManager.responseReceived((SyncTransaction) packet);
        }

    }

}
