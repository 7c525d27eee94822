package net.sf.pritelor.common.pool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;

import net.sf.pritelor.common.logging.LoggerFactory;

/**
 * This pool implementation tries(need not always) to maintain optimum 
 * pool size by curving the growth based on the pool usage. It tries to do
 * this maintaining optimum size by removing the items that are idle
 * for defined amount of time.
 * 
 * There are additional properties that will decide how the pool size will be.
 * Note that some of the combination may not operate successfully. 
 * A good example is min.size is greater than max.size.
 *
 * @param <I> The type of objects used under this pool.
 */
public abstract class GenericObjectPool<I extends Poolable>
{
    /**
    * The map that holds the infrastructure objects and their associated
    * usage status(whether free or in use).
    */
    protected final Map<I,Boolean> poolMap = new HashMap<I,Boolean>();

    /** The pool configuration. */
    protected Properties poolConfig;
    
    /** Flag indicating whether this pool is configured or not. */
    private boolean configured = false;
    
    /** Pool monitor that would take care of curving the growth of pool. */
    private Timer poolMonitor = null;
    
    
    /**
     * Gets the required object from pool.
     * 
     * @return  An object that is used in this pool.
     * @throws PoolException In case and error occurs while creating a new object.
     */
    public I getFromPool()
        throws PoolException
    {
        // configurePool must have finished; configured becomes true only after init succeeds.
        if ( !configured )
        {
            throw new PoolException("Pool not configured");
        }
        
        Iterator<I> iter;
        
        // Every access to poolMap, including PoolSizeMonitor and returnToPool, locks on the map
        // itself, which is also the wait/notify monitor.
        synchronized ( poolMap )
        {                    
            Set<I> keySet = poolMap.keySet();
            
            iter = keySet.iterator();
            
            while( iter.hasNext() )
            {
                I o = iter.next();
                
                // A value of true means the item is handed out.
                Boolean itemInUse = poolMap.get(o);
                
                if ( !itemInUse )
                {
                    if ( o.isValid() )
                    {
                        // Marks the item in use, stamps the access time read by PoolSizeMonitor's
                        // idle check, and counts the use checked against MAX_REUSE_LIMIT on
                        // return.
                        poolMap.put(o,true);
                        o.setLastAccessTime( new Date() );
                        o.setUsedCount( o.getUsedCount()+1 );
                        return o;
                    }
                    else
                    {
                        /* This physical object is invalid. Hence discard
                         * the item and remove from pool.
                         */
                        o.discard();
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the scan.
                        iter.remove();
                    }
                }
            }
            
            /* No free items in the pool. So time to grow
             * the pool by adding new items and try again..
             */
            addMoreItems();
            
            /* We've created the items. No need to think more !
             * Simply recursive lookup and hand-over item.
             */
            return getFromPool();
        }        
    }
    
    
    
    private void init() throws PoolException
    {
        synchronized ( poolMap )
        {
            // Create initial set of objects and push them to the pool.
            for ( int i=0; i < Integer.valueOf(poolConfig.getProperty( PoolProperties.MIN_POOL_SIZE)).intValue(); i++)
            {
                // Creates MIN_POOL_SIZE free items; a missing or non-numeric value throws
                // NumberFormatException.
                poolMap.put(createPoolItem(),false);
            }
        }
        
        // Checking how often should we monitor the pool size.
        int sizeMonitorInterval = Integer.valueOf(poolConfig.getProperty( PoolProperties.SIZE_MONITOR_INTERVAL ));
        
        /* The interval is multiplied by 60000 below, since the time delays
         * are specified in milliseconds and the user specifies the delay
         * in minutes in the properties.
         */
        if ( sizeMonitorInterval > 0 )
        {
            // The property is in minutes, e.g. 5 gives 300000 ms. Zero or less starts no monitor.
            long interval = 60 * 1000L * sizeMonitorInterval;
            poolMonitor = new Timer();
            // The first run comes one interval from now. The Timer runs on its own non-daemon
            // thread until clearPool cancels it.
            poolMonitor.schedule(new PoolSizeMonitor(poolMap,poolConfig), interval,interval);
        }
    }
    
    
    /**
     * A null argument is ignored. Objects not in the map are discarded rather than added.
     */
    public void returnToPool( I o )
    {
        if ( o != null )
        {
            synchronized (poolMap)
            {
                if ( poolMap.containsKey(o) )
                {
                    // Zero or less means no limit. With a limit of 3, an item coming back after
                    // its third use is discarded.
                    int maxReuseLimit = Integer.valueOf(poolConfig.getProperty(PoolProperties.MAX_REUSE_LIMIT));
                    
                    if ( maxReuseLimit > 0 && o.getUsedCount() >= maxReuseLimit )
                    {
                        o.discard();
                        poolMap.remove(o);
                        // Wakes one thread waiting in addMoreItems; the removal brings the size
                        // under the max.
                        poolMap.notify();
                        
                        /* Why we are not creating a new one and pushing it to pool ? 
                         * Because during the subsequent getFromPool() call from some client thread,
                         * pool will take care of growing itself if needed..
                         */
                    }
                    else
                    {    
                        poolMap.put(o,false);
                        // Wakes one waiter so it can rescan for the freed item.
                        poolMap.notify();
                    }
                }
                else
                {
                    LoggerFactory.getAsyncLogger().warn("Unknown object retured to pool. Discarding..");
                    o.discard();
                }
            }
        }
    }

    
    /**
     * Configures the pool. Also initializes it.
     * 
     * @param config The pool configuration.
     * @throws PoolException In case of errors during pool initialization.
     */
    public void configurePool( Properties config ) throws PoolException
    {
        
        // Validation runs before the config is stored. If init throws, this call does not set
        // configured.
        validateConfiguration( config );
        
        this.poolConfig = config;
        
        init();
        
        configured = true;
    }
    

    /**
     * This implementation should return the physical object 
     * being used under pool.
     *  
     * @return Instance of the physical object.
     * @throws PoolException In case of errors while creating that object.
     */
    protected abstract I createPoolItem() throws PoolException;
    

    /**
     * Method that is used to validate the configuration that will be used
     * to process the pool configuration. Classes extending this class can
     * have their own configs.
     * 
     * @throws PoolException In case of configuration errors.
     */
    protected abstract void validateConfiguration( Properties config )  throws PoolException;
    
    
    /**
     * In strict mode at max size this waits once and then returns, and getFromPool rescans.
     * Otherwise it adds up to INCREMENT_STEP items without passing MAX_POOL_SIZE; if none fit, it
     * throws.
     */
    private void addMoreItems() throws PoolException
    {
        synchronized ( poolMap )
        {
            boolean itemsAdded = false;

            do
            {
                int poolSize = poolMap.size();
    
                /* In this mode, we've to wait in case the pool size touches max size.
                 * When objects are returned to pool, the notify() method of this call
                 * will be invoked per returned item. Hence more the number of items
                 * returned, the sooner it gets released out of this.
                 */
                if ( Boolean.valueOf(poolConfig.getProperty( PoolProperties.STRICT_MODE)) &&
                     poolSize >= Integer.valueOf(poolConfig.getProperty(PoolProperties.MAX_POOL_SIZE)) )
                {
                    try
                    {
                        // wait releases the poolMap lock so returnToPool can take it and notify.
                        poolMap.wait();
                        return;
                    }
                    catch ( InterruptedException e )     
                    {
                        LoggerFactory.getAsyncLogger().warn(
                            "Interrupted while waiting for pool items to be returned");
                        // Restores the interrupt flag before turning the interrupt into a
                        // PoolException.
                        Thread.currentThread().interrupt();
                        throw new PoolException("Interrupted while waiting for pool items");
                    }
                }
                else
                {
                    /* If we're not in strict mode, then keep on incrementing
                     * the size of the pool. Also make sure that you don't cross
                     * the limit set by the max size property. In absence, the pool
                     * can grown unlimitedly with time.. :(
                     */
                    for ( int i=0; ( i < Integer.valueOf(poolConfig.getProperty(PoolProperties.INCREMENT_STEP))) &&
                         (poolMap.size() < Integer.valueOf(poolConfig.getProperty(PoolProperties.MAX_POOL_SIZE))); i++ )
                    {
                        // Even outside strict mode, growth stops at MAX_POOL_SIZE. Example: size
                        // 8, step 5, max 10 adds 2 items.
                        poolMap.put(createPoolItem(),false);
                        itemsAdded = true;
                    }
                    
                    if ( !itemsAdded )
                    {
                        throw new PoolException("Pool reached its max size");
                    }
                }
                
            } while (!itemsAdded);
        }
    }
    

    /**
     * The monitor is cancelled first so it cannot run on the emptying map. Items still handed out
     * are discarded too; if they are returned later they count as unknown and are discarded again.
     */
    public void clearPool()
    {
        if ( poolMonitor != null )
        {
            poolMonitor.cancel();
        }
        
        List<I> items;
        synchronized( poolMap )
        {
            items = new ArrayList<I>( poolMap.keySet() );
            poolMap.clear();
        }

        // Discarding happens outside the lock so slow releases do not block other pool users.
        for ( Poolable p : items )
        {
            p.discard();
        }
    }
    
    /**
     *@return the poolConfig
     */
    public Properties getPoolConfiguration()
    {
        // Returns the live Properties object, not a copy.
        return poolConfig;
    }
}
