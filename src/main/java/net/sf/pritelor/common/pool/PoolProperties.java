package net.sf.pritelor.common.pool;

/**
 * Values are parsed each time they are used. Numeric keys must hold integers, or Integer.valueOf
 * throws NumberFormatException. A missing strict-mode flag reads as false. Even when not strict,
 * the shown pool never grows past pool.max.size. Idle time is in seconds and the monitor interval
 * in minutes.
 */
public interface PoolProperties
{
    
    /**
     * The minimum number of objects that should be in pool.
     */
    public static final String MIN_POOL_SIZE = "pool.min.size";
    
    /**
     * The maximum number of objects that should in pool.
     * This limit is mandatory when the pool is working under
     * strict mode.
     */
    public static final String MAX_POOL_SIZE = "pool.max.size";
    
    /**
     * The optimum size of the pool. The pool cleaner(garbage collector)
     * will use the optimum size to cleanup the pool.
     */
    public static final String OPTIMUM_SIZE = "pool.optimum.size";
    
    /**
     * If this flag is set to true, then the pool will be strictly under
     * the max size configured. This may cause the pool client thread to wait.
     * Else, the pool will keep on growing based on the loads.
     */
    public static final String STRICT_MODE = "pool.strict.mode";
    
    /**
     * The number of objects that needs to be pushed to the pool in case
     * the current pool size is insufficient.
     */
    public static final String INCREMENT_STEP = "pool.increment.step";
    
    /**
     * The maximum time (in seconds) an unused pooled object would stay in pool.
     * If this number is exceeded, then the pool cleaner would
     * remove the object out from pool to reduce it to optimum size.
     * 
     * A time of less than or equal to zero means infinite time, or in
     * other words won't be removed from pool.
     */
    public static final String MAX_IDLE_TIME = "pool.max.idle.time";
    
   
    /**
     * The maximum number of time any object can be reused in pool.
     * 
     * A value of less than or equal to zero means infinite limit.
     */
    public static final String MAX_REUSE_LIMIT = "pool.max.reuse.limit";
    
    
    /**
     * The time interval (in minutes) that determines how often should
     * the pool should be monitored for growth. After this particulla
     * duration the pool will be cleared off the excessive number of
     * objects so that it gets back to optimum level.
     */
    public static final String SIZE_MONITOR_INTERVAL = "pool.size.mon.interval";
}
