package net.sf.pritelor.common.workers;

import net.sf.pritelor.common.pool.Poolable;

/**
 * Pooled thread: call assignWork first, then doWork to start the job.
 */
public interface Worker extends Poolable {
    /** Assign the work which will be executed in future */
    void assignWork(Work work);

    /** Do the assigned work */
    void doWork();


}
