package net.sf.pritelor.common.pool;

import java.util.Date;

/**
 * Keeps the pool bookkeeping of a <code>Poolable</code> (last access
 * time and used count); subclasses decide whether the object is valid
 * or free and how its physical object is released.
 */
public abstract class AbstractPoolObject implements Poolable
{
    private Date lastAccessTime = new Date();

    private int usedCount;

    public Date getLastAccessTime()
    {
        return lastAccessTime;
    }

    public void setLastAccessTime( Date lastAccessTime )
    {
        this.lastAccessTime = lastAccessTime;
    }

    public int getUsedCount()
    {
        return usedCount;
    }

    public void setUsedCount( int usedCount )
    {
        this.usedCount = usedCount;
    }
}
