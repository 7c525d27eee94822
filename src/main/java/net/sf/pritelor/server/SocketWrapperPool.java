/*
 * Static registry of connected clients, keyed by username and holding each client's
 * PeerSocketWrapper. Adding a client, changing a status and removing a client each push a
 * BuddyStatusChanged to that wrapper's observers. INVISIBLE is never broadcast: on add it sends
 * nothing, and on a status change it is sent as OFFLINE. Every method locks the map, so each
 * change and its notification happen as one step relative to the other pool operations.
 * forceLogoffClient differs from removeClient: it sends a ForceLogoffAction to the client itself
 * and publishes no status change.
 */
package net.sf.pritelor.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.packet.BuddyStatusChanged;
import net.sf.pritelor.common.packet.ForceLogoffAction;
import net.sf.pritelor.exception.CatchupException;

public class SocketWrapperPool 
{

    /**
     * HashMap is not thread-safe, so every access below holds this map's lock.
     */
    private static final Map<String, PeerSocketWrapper> socketWrapperMap = new HashMap<String, PeerSocketWrapper>();

    public static void addClient(PeerSocketWrapper peerSocketWrapper) throws CatchupException 
    {
        synchronized (socketWrapperMap) 
        {
            LoggerFactory.getAsyncLogger().debug(peerSocketWrapper.getUsername() + " added");
            // put replaces any wrapper already stored under the same username without cleaning it.
            socketWrapperMap.put(peerSocketWrapper.getUsername(), peerSocketWrapper);
            if (peerSocketWrapper.getStatus() != ClientStatus.INVISIBLE) 
            {
                //if the client's status is INVISIBLE, then don't send any observable notifications
                BuddyStatusChanged statusChanged = new BuddyStatusChanged(peerSocketWrapper.getUsername(), peerSocketWrapper.getStatus());
                peerSocketWrapper.notifyObservers(statusChanged);
            }
        }
    }

    public static PeerSocketWrapper getSocketWrapper(String username) 
    {
        synchronized (socketWrapperMap) 
        {
            return socketWrapperMap.get(username);
        }
    }

    public static List<String> getAllClientNames() 
    {
        // The keys are copied under the lock and the copy is returned, so callers can iterate
        // while the pool changes.
        List<String> clientList = new ArrayList<String>();
        synchronized (socketWrapperMap) 
        {
            clientList.addAll(socketWrapperMap.keySet());
        }
        return clientList;
    }

    public static void removeClient(String username) 
    {
        synchronized (socketWrapperMap) 
        {
            // An unknown username is ignored, so a second removal of the same client does nothing.
            if (socketWrapperMap.containsKey(username)) 
            {
                LoggerFactory.getAsyncLogger().debug(username + " removed");
                PeerSocketWrapper peerSocketWrapper = socketWrapperMap.remove(username);
                // The wrapper is cleaned, then observers are told OFFLINE, then all ties are cut;
                // notifying before untieAll is what lets observers still receive the OFFLINE
                // message.
                peerSocketWrapper.clean();

                BuddyStatusChanged statusChanged = new BuddyStatusChanged(username, ClientStatus.OFFLINE);
                peerSocketWrapper.notifyObservers(statusChanged);//notify all observers that the client has quit
                peerSocketWrapper.untieAll();//untie all references to this socket wrapper
            }
        }
    }

    public static void setClientStatus(String username, ClientStatus status) 
    {
        synchronized (socketWrapperMap) 
        {
            // Precondition: the username must be in the pool, otherwise get returns null and the
            // next line throws NullPointerException.
            PeerSocketWrapper peerSocketWrapper = socketWrapperMap.get(username);
            // The wrapper keeps the real status, INVISIBLE included; only the broadcast value is
            // changed below.
            peerSocketWrapper.setStatus(status);

            if (status == ClientStatus.INVISIBLE) 
            {
                //setting a client's status to INVISIBLE to the others will be equivalent to an OFFLINE status
                status = ClientStatus.OFFLINE;
            }

            BuddyStatusChanged statusChanged = new BuddyStatusChanged(username, status);
            peerSocketWrapper.notifyObservers(statusChanged);//notify all observers of the client's new status
        }
    }

    public static void forceLogoffClient(String username, String message) 
    {
        synchronized (socketWrapperMap) 
        {
            if (socketWrapperMap.containsKey(username))
            {
                LoggerFactory.getAsyncLogger().debug(username + " forcefully logged off");
                ForceLogoffAction forceLogoff = new ForceLogoffAction();
                forceLogoff.setReason(message);
                // The client is removed before the packet is sent, so other lookups already see it
                // gone; unlike removeClient, no OFFLINE status reaches observers.
                PeerSocketWrapper peerSocketWrapper = socketWrapperMap.remove(username);
                peerSocketWrapper.dispatchPacket(forceLogoff);
                peerSocketWrapper.clean();
            }
        }
    }
}
