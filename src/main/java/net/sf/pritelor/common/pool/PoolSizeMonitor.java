/*
 * Timer task that shrinks a pool back toward its configured optimum size. It shares the pool's
 * item map, which maps each item to its in-use flag, and locks on that map, so it cannot overlap
 * threads that borrow or return items under the same lock. On each run where the map holds more
 * than the optimum, it discards and removes free items that have been idle too long. It stops when
 * the size reaches the optimum or it runs out of items.
 */
package net.sf.pritelor.common.pool;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;

import net.sf.pritelor.common.logging.LoggerFactory;

class PoolSizeMonitor<I extends Poolable> extends TimerTask
{
    
    private Map<I,Boolean> poolMap;
    private Properties config;
    
    PoolSizeMonitor( Map<I,Boolean> poolMap, Properties config )
    {
        this.poolMap = poolMap;
        this.config = config;
    }
    
    
    public void run()
    {
        LoggerFactory.getAsyncLogger().debug("Executing pool cleaner task");
        
        synchronized( poolMap )
        {
            int size = poolMap.size();
            int optimumPoolSize = Integer.valueOf(config.getProperty( PoolProperties.OPTIMUM_SIZE ));
            
            if ( size > optimumPoolSize )
            {
                Set<I> poolItems = poolMap.keySet();
                Iterator<I> iter = poolItems.iterator();
                
                // The size is checked again after each removal, so no more items are removed than
                // are needed to reach the optimum.
                while ( iter.hasNext() && poolMap.size() > optimumPoolSize )
                {
                    I poolItem = iter.next();
                    boolean itemInUse = poolMap.get(poolItem).booleanValue();
                    
                    if ( !itemInUse && isIdle(poolItem) )
                    {
                        poolItem.discard();
                        iter.remove();
                    }
                }
            }
        }
    }


    private boolean isIdle( I obj )
    {
        boolean idle = false;
        int maxIdleTime =
            Integer.valueOf(config.getProperty( PoolProperties.MAX_IDLE_TIME ));
        
        long objLastAccessed = obj.getLastAccessTime().getTime();
        
        if ( maxIdleTime > 0 )
        {
            long current = System.currentTimeMillis();
            
            // Max idle time is in seconds: with 300, an item last accessed more than 300000 ms ago
            // counts as idle. A value of zero or less skips this branch, so no item is ever idle.
            idle = ( current - objLastAccessed > 1000L * maxIdleTime );
        }
        
        return idle;
    }

}
