package net.sf.pritelor.common.pool;

import java.util.Date;

/**
 * Interface to be implemented by the class that would be used under the Pool.
 */
public interface Poolable
{
    /**
     * Checked only when a free item is about to be handed out; false gets the item discarded.
     */
    public abstract boolean isValid();
    
    /**
     * Items are HashMap keys, so equals must agree with hashCode and stay stable while the item is
     * pooled.
     */
    public abstract boolean equals( Object obj );
    
    public abstract Date getLastAccessTime();
    
    public abstract void setLastAccessTime( Date lastAccessDate );
    
    public boolean isFree();
    
    
    /**
     * @return The number of times the object has been reused in pool.
     */
    public int getUsedCount();
    
    
    /**
     * Set the number of times the object has been used in pool.
     * 
     * @param count The number of time the object has been used in pool.
     */
    public void setUsedCount( int count );
    
    /**
     * Call this to clear the physical object from pool.
     * This implementation should release the physical object.
     */
    public abstract void discard();
}
