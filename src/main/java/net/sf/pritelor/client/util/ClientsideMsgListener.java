package net.sf.pritelor.client.util;

import net.sf.pritelor.common.MessageEvent;
import net.sf.pritelor.common.MessageListener;
import net.sf.pritelor.common.PacketMsgEvent;

/**
 * Handles each packet read by <code>ClientsideSocketReader</code> on the
 * reader's own thread, so that a sync response reaches its waiter before
 * the reader goes on; the handler hands asynchronous work to workers.
 */
public class ClientsideMsgListener implements MessageListener {

    @Override
    public void processMessage(MessageEvent msgEvent) {
        PacketMsgEvent clientMsgEvent = (PacketMsgEvent) msgEvent;
        new ClientsidePacketHandler(msgEvent.getMessage(), clientMsgEvent.getClient()).execute();
    }

}
