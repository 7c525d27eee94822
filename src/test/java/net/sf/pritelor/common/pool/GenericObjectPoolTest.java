/*
 * Exercises GenericObjectPool through a subclass whose items always report valid and free, and
 * which count their discards in the pool. Each test configures a pool out of strict mode with the
 * size monitor's interval at 0 and then takes items. The tests check the size of poolMap, an
 * item's use count, the PoolException at the max size, and the discards made by one direct run of
 * PoolSizeMonitor.
 */
package net.sf.pritelor.common.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.Properties;

import org.junit.Test;

public class GenericObjectPoolTest {

    /** A pool of plain objects that counts the discarded ones. */
    static class Pool extends GenericObjectPool<AbstractPoolObject> {
        /**
         * Incremented by the anonymous items through the enclosing pool, so it counts discards
         * across all of this pool's items.
         */
        int discarded;

        protected AbstractPoolObject createPoolItem() {
            return new AbstractPoolObject() {
                public boolean isValid() {
                    return true;
                }

                public boolean isFree() {
                    return true;
                }

                public void discard() {
                    discarded++;
                }
            };
        }

        /**
         * Empty, so any settings the tests pass are taken without checks.
         */
        protected void validateConfiguration(Properties config) {
        }
    }

    /** Settings out of strict mode, with the monitor off. */
    private static Properties config(int minSize, int maxSize, int incrementStep) {
        Properties config = new Properties();
        config.setProperty(PoolProperties.MIN_POOL_SIZE, String.valueOf(minSize));
        config.setProperty(PoolProperties.MAX_POOL_SIZE, String.valueOf(maxSize));
        config.setProperty(PoolProperties.STRICT_MODE, "false");
        config.setProperty(PoolProperties.INCREMENT_STEP, String.valueOf(incrementStep));
        config.setProperty(PoolProperties.SIZE_MONITOR_INTERVAL, "0");
        return config;
    }

    private static Pool pool(Properties config) throws Exception {
        Pool pool = new Pool();
        pool.configurePool(config);
        return pool;
    }

    @Test(timeout = 5000)
    public void poolWithTheMonitorOffGrowsByItsIncrementStep() throws Exception {
        Pool pool = pool(config(1, 10, 3));
        AbstractPoolObject first = pool.getFromPool();
        assertNotSame(first, pool.getFromPool());
        // Four items: the min size of 1 plus one growth by the increment step of 3, which the
        // second request needed.
        assertEquals(4, pool.poolMap.size());
    }

    @Test
    public void aFreeItemHandedOutCountsItsUse() throws Exception {
        // A pool of min size 1 hands out its one item, which then counts exactly one use.
        assertEquals(1, pool(config(1, 10, 3)).getFromPool().getUsedCount());
    }

    @Test(timeout = 5000)
    public void poolOutOfStrictModeGrowsToItsMaxSizeAndNoFurther() throws Exception {
        // Growing by 3 would pass the max of 2, so the pool stops at 2 items and has none left for
        // a third request.
        Pool pool = pool(config(1, 2, 3));
        pool.getFromPool();
        pool.getFromPool();
        assertEquals(2, pool.poolMap.size());
        try {
            pool.getFromPool();
            fail("an item past the max size");
        } catch (PoolException expected) {
            // all items in use at the max size
        }
    }

    @Test
    public void monitorDiscardsTheIdleItemsItRemoves() throws Exception {
        Properties config = config(4, 10, 1);
        config.setProperty(PoolProperties.OPTIMUM_SIZE, "1");
        config.setProperty(PoolProperties.MAX_IDLE_TIME, "1");
        Pool pool = pool(config);
        // A last access at the epoch makes every item older than the max idle time, so the monitor
        // sees all of them as idle.
        for (AbstractPoolObject item : pool.poolMap.keySet()) {
            item.setLastAccessTime(new Date(0));
        }
        // run is called on the test thread, so all of its removals are finished before the
        // assertion.
        new PoolSizeMonitor<AbstractPoolObject>(pool.poolMap, config).run();
        // Each removed item must have been discarded: starting from the 4 items of the min size
        // with k left, discarded must equal 4 - k.
        assertEquals(4 - pool.poolMap.size(), pool.discarded);
    }
}
