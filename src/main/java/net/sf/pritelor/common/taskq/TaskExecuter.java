/*
 * Body of the one background thread that each TaskQueue starts; it runs queued tasks in order
 * until shutdown.
 */
package net.sf.pritelor.common.taskq;

public class TaskExecuter implements Runnable {
    private TaskQueue taskQueue;

    public TaskExecuter(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    public void run() {
        // start processing
        synchronized (taskQueue) { // make this block atomic
            try {
                while (!taskQueue.isShutdown()) {
                    Task task;
                    while ((task = taskQueue.dequeue()) != null) {
                        task.execute();
                    }

                    taskQueue.setWaiting(true);
                    taskQueue.wait();
                    taskQueue.setWaiting(false);
                }
            } catch (InterruptedException ignore) {
            }
        }
    }
}
