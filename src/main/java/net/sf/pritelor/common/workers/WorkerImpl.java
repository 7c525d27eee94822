package net.sf.pritelor.common.workers;

import java.util.Date;

import net.sf.pritelor.common.logging.LoggerFactory;

/**
 * A pooled worker thread that waits for assigned work, executes it and then returns itself to the pool
 */
class WorkerImpl extends Thread implements Worker {
    private Work work;
    private Date lastAccessTime = new Date();
    private boolean workAssigned = false;
    boolean shutdown = false;
    private int usedCount;

    public Date getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Always true, so the pool never rejects a worker as invalid.
     */
    public boolean isValid() {
        return true;
    }

    public void setLastAccessTime(Date lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    /**
     * Only stores the job. Nothing runs until doWork sets workAssigned and wakes the thread.
     */
    public void assignWork(Work work) {
        synchronized (this) {
            this.work = work;
        }
    }

    public boolean isFree() {
        return !workAssigned;
    }

    public void discard() {
        synchronized (this) {
            this.shutdown = true;
            // Wakes an idle thread so the loop sees shutdown. A busy worker finishes its job
            // first.
            this.notify();
        }
    }

    public void run() {
        synchronized (this) {
            try {
                while (!shutdown) {
                    // Flags are checked in a loop, so a spurious wakeup just rechecks them.
                    if (!workAssigned) {
                        // keep waiting until work is assigned
                        wait();// the thread can be waken in doWork() or discard() methods
                    } else {
                        try {
                            // Runs under this worker's lock, so assignWork, doWork and discard
                            // block until the job ends.
                            work.execute();
                        } catch (RuntimeException e) {
                            LoggerFactory.getAsyncLogger().error("error occured", e);
                        }
                        // now I'm free
                        workAssigned = false;
                        // return me to the pool since I'm free now
                        WorkerFactory.getInstance().returnWorker(this);
                    }
                }
                LoggerFactory.getAsyncLogger().info(getName() + " terminated");

            } catch (Exception e) {
                LoggerFactory.getAsyncLogger().error("error occured", e);
            }
        }
    }

    public void doWork() {
        synchronized (this) {
            // If this runs before the thread waits, the flag is already set and the job runs
            // without waiting.
            workAssigned = true;
            // now its safe to start the work
            notify();
        }
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public int getUsedCount() {
        return usedCount;
    }
}
