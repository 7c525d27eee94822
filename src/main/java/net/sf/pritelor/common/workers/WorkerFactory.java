/*
 * Process-wide entry point to the worker pool. The first getInstance call configures WorkerPool
 * from the application's worker pool settings. After that, the factory only hands out workers,
 * takes them back and clears the pool on shutdown.
 */
package net.sf.pritelor.common.workers;

import java.util.Properties;

import net.sf.pritelor.common.ConfigFactory;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.pool.PoolException;

public class WorkerFactory {
    private static WorkerFactory instance = null;
    private boolean shutdown = false;

    public static WorkerFactory getInstance() {
        synchronized (WorkerFactory.class) {
            if (instance == null) {
                instance = new WorkerFactory();
                // configure the pool
                Properties workerPoolConfig = ConfigFactory.getInstance().getConfiguration().getWorkerPoolConf();
                try {
                    // A configuration failure is only logged, and the factory is still created and
                    // returned.
                    WorkerPool.getInstance().configurePool(workerPoolConfig);
                } catch (PoolException e) {
                    LoggerFactory.getSimpleLogger().error(e);
                }
            }
            return instance;
        }
    }

    public Worker getWorker() {
        Worker worker = null;
        try {
            // Returns null when the pool throws, so callers must check the result before assigning
            // work.
            worker = WorkerPool.getInstance().getFromPool();
        } catch (PoolException e) {
            LoggerFactory.getSimpleLogger().error(e);
        }
        return worker;
    }

    public void returnWorker(Worker worker) {
        WorkerPool.getInstance().returnToPool(worker);
    }

    public void shutdownFactory() {
        // Only records the flag and empties the pool; getWorker does not consult the flag.
        shutdown = true;
        WorkerPool.getInstance().clearPool();
        LoggerFactory.getAsyncLogger().info("Worker factory shutdown");
    }

    public boolean isShutDown() {
        return shutdown;
    }
}
