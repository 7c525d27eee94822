/*
 * Plain holder pairing a numeric ID with the SyncTransaction stored as its response; it has no
 * logic of its own.
 */
package net.sf.pritelor.common.packet;

public class SyncTxTracker
{
    private long id;
    private SyncTransaction response;
    
    
    public void setID( long id )
    {
        this.id = id;
    }
    
    
    public long getID()
    {
        return id;
    }
    
    public SyncTransaction getResponse()
    {
        return response;
    }
    
    
    public void setResponse( SyncTransaction response )
    {
        this.response = response;
    }
}
