/*
 * Receives each incoming message event on the server and hands it to a worker for processing. The
 * event must be a PacketMsgEvent, because its client is needed to build the
 * ServersidePacketHandler that the worker runs.
 */
package net.sf.pritelor.server.util;

import net.sf.pritelor.common.MessageEvent;
import net.sf.pritelor.common.MessageListener;
import net.sf.pritelor.common.PacketMsgEvent;
import net.sf.pritelor.common.workers.Worker;
import net.sf.pritelor.common.workers.WorkerFactory;

public class ServersideMsgListener implements MessageListener {

    @Override
    public void processMessage(MessageEvent msgEvent) {
        PacketMsgEvent serverMsgEvent = (PacketMsgEvent) msgEvent;
        Worker worker = WorkerFactory.getInstance().getWorker();
        worker.assignWork(new ServersidePacketHandler(msgEvent.getMessage(), serverMsgEvent.getClient()));
        // The handler is assigned before doWork is called, so the worker runs this message's work.
        worker.doWork();
    }

}
