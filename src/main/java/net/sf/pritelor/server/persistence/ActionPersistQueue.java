/*
 * A single shared instance does two jobs. enqueue only hands a PersistentPacket to a TaskQueue.
 * getAll opens a DataAccessor, collects the user's stored packets into a map from transaction to
 * stored time, deletes those packets, and cleans the accessor in every case. A user with nothing
 * stored gets an empty map.
 */
package net.sf.pritelor.server.persistence;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.pritelor.common.packet.AsyncTransaction;
import net.sf.pritelor.common.taskq.TaskQueue;
import net.sf.pritelor.exception.DataAccessException;
import net.sf.pritelor.exception.PersistenceException;
import net.sf.pritelor.server.persistence.beans.PersistentPacket;

/**
 * Stores the packets of offline users in the background and hands
 * them out, each once, when their user asks for them.
 * 
 */
public class ActionPersistQueue {

    private static ActionPersistQueue instance = null;

    private final TaskQueue<PersistentPacket> queue = new TaskQueue<PersistentPacket>();

    public static ActionPersistQueue getInstance() {
        // Created lazily under the class lock, so callers racing on first use all get the same
        // instance.
        synchronized (ActionPersistQueue.class) {
            if (instance == null) {
                instance = new ActionPersistQueue();
            }
            return instance;
        }
    }

    public void enqueue(PersistentPacket persistentPacket) {
        queue.enqueue(persistentPacket);
    }

    /**
     * Returns the stored packets of the user, oldest first, each with its
     * stored time, and removes them.
     */
    public Map<AsyncTransaction, Long> getAll(String username) throws PersistenceException {
        // LinkedHashMap keeps the order the accessor returned. Transactions equal by equals share
        // one entry, and the later time replaces the earlier.
        Map<AsyncTransaction, Long> asyncTxDateMap = new LinkedHashMap<AsyncTransaction, Long>();
        DataAccessor accessor = null;
        try {
            accessor = new DataAccessor();
            List<PersistentPacket> persistentPackets = accessor.getPersistentPackets(username);
            for (PersistentPacket persistentPacket : persistentPackets) {
                asyncTxDateMap.put(persistentPacket.getAsyncTransactionObject(), persistentPacket.getTime());
            }
            // The delete runs only after every packet is in the map, so a DataAccessException
            // while reading leaves the stored packets in place.
            accessor.deletePersistentPackets(persistentPackets);
        } catch (DataAccessException e) {
            throw new PersistenceException("Could not read the stored packets of " + username, e);
        } finally {
            // accessor stays null if its constructor threw, so clean is called only on one that
            // was created.
            if (accessor != null) {
                accessor.clean();
            }
        }
        return asyncTxDateMap;
    }
}
