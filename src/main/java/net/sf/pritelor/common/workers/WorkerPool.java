/*
 * Single shared pool of workers. Each new pool item is a WorkerImpl thread that is named and
 * started when it is created, so it sits waiting for work.
 */
package net.sf.pritelor.common.workers;

import java.util.Properties;

import net.sf.pritelor.common.pool.GenericObjectPool;
import net.sf.pritelor.common.pool.PoolException;

class WorkerPool extends GenericObjectPool<Worker> {
    private static WorkerPool instance = null;
    private volatile int workerCount = 0;

    static WorkerPool getInstance() {
        synchronized (WorkerPool.class) {
            if (instance == null) {
                instance = new WorkerPool();
            }

            return instance;
        }
    }

    /**
     * Accepts any configuration.
     */
    protected void validateConfiguration(Properties config) throws PoolException {
    }

    protected Worker createPoolItem() throws PoolException {
        WorkerImpl workerImpl = new WorkerImpl();
        // Names run Worker-0, Worker-1 and so on in order of creation.
        workerImpl.setName("Worker-" + workerCount++);
        workerImpl.start();
        return workerImpl;
    }

}
