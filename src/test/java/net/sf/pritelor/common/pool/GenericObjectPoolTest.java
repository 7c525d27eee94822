package net.sf.pritelor.common.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Properties;

import org.junit.Test;

public class GenericObjectPoolTest {

    /** A pool of plain objects. */
    static class Pool extends GenericObjectPool<AbstractPoolObject> {
        protected AbstractPoolObject createPoolItem() {
            return new AbstractPoolObject() {
                public boolean isValid() {
                    return true;
                }

                public boolean isFree() {
                    return true;
                }

                public void discard() {
                }
            };
        }

        protected void validateConfiguration(Properties config) {
        }
    }

    @Test(timeout = 5000)
    public void poolWithTheMonitorOffGrowsByItsIncrementStep() throws Exception {
        Properties config = new Properties();
        config.setProperty(PoolProperties.MIN_POOL_SIZE, "1");
        config.setProperty(PoolProperties.MAX_POOL_SIZE, "10");
        config.setProperty(PoolProperties.STRICT_MODE, "false");
        config.setProperty(PoolProperties.INCREMENT_STEP, "3");
        config.setProperty(PoolProperties.SIZE_MONITOR_INTERVAL, "0");
        Pool pool = new Pool();
        pool.configurePool(config);
        AbstractPoolObject first = pool.getFromPool();
        assertNotSame(first, pool.getFromPool());
        assertEquals(4, pool.poolMap.size());
    }
}
