/*
 * Base for synchronous transaction packets: each can carry a SyncTxTracker set from outside, and
 * subclasses supply the server-side handling.
 */
package net.sf.pritelor.common.packet;

import net.sf.pritelor.common.PeerSocketWrapper;

/**
 * The base class for all the synchronous transactions.
 */
public abstract class SyncTransaction implements Packet
{
    private SyncTxTracker tracker;
    

    public void setTracker( SyncTxTracker tracker )
    {
        this.tracker = tracker;
    }
    

    public SyncTxTracker getTracker()
    {
        return tracker;
    }
    

    public abstract void executeOnServer( PeerSocketWrapper peerSocketWrapper );
}
