package net.sf.pritelor.client.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.packet.SyncTransaction;
import net.sf.pritelor.common.packet.SyncTxTracker;

/**
 * Sends a <code>SyncTransaction</code> to the server and waits for the
 * response that carries the same tracker id.
 */
public class SyncTransactionManager {

    private static final long POLL_MILLIS = 500;

    private static final AtomicLong lastID = new AtomicLong();

    /** trackers of the requests waiting for their response, by id */
    private static final Map<Long, SyncTxTracker> waitingTrackers = new ConcurrentHashMap<Long, SyncTxTracker>();

    /**
     * Dispatches the request and waits until its response arrives.
     * 
     * @return the response, or null if the connection was cleaned before
     */
    public SyncTransaction sendRequestAndGetResponse(SyncTransaction request, PeerSocketWrapper wrapper) {
        SyncTxTracker tracker = new SyncTxTracker();
        tracker.setID(lastID.incrementAndGet());
        request.setTracker(tracker);
        waitingTrackers.put(tracker.getID(), tracker);
        try {
            wrapper.dispatchPacket(request);
            synchronized (tracker) {
                while (tracker.getResponse() == null && !wrapper.isCleaned()) {
                    tracker.wait(POLL_MILLIS);
                }
            }
        } catch (InterruptedException e) {
            LoggerFactory.getAsyncLogger().error(e);
        } finally {
            waitingTrackers.remove(tracker.getID());
        }
        return tracker.getResponse();
    }

    /**
     * Called by the reader with each received <code>SyncTransaction</code>:
     * hands it to the request waiting for it; one that nobody waits for is
     * dropped.
     */
    public static void responseReceived(SyncTransaction response) {
        SyncTxTracker tracker = waitingTrackers.remove(response.getTracker().getID());
        if (tracker == null) {
            LoggerFactory.getAsyncLogger().debug("Dropping a response that nobody waits for: " + response.getClass().getName());
            return;
        }
        synchronized (tracker) {
            tracker.setResponse(response);
            tracker.notifyAll();
        }
    }
}
