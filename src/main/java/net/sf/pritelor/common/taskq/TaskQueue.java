/*
 * FIFO queue whose constructor starts a TaskExecuter thread that drains it. enqueue appends under
 * the queue lock and wakes that thread; shutdown sets a flag and wakes it so its loop ends.
 */
package net.sf.pritelor.common.taskq;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import net.sf.pritelor.common.SimpleQueue;

public class TaskQueue<E extends Task> extends LinkedList<E> implements SimpleQueue<E> {
    private static final long serialVersionUID = 7556025585548256912L;
    private volatile boolean waiting = false;
    private boolean shutdown;

    public TaskQueue() {
        // The thread starts while this constructor is still running, so each new queue gets
        // exactly one executer.
        Thread taskExecutor = new Thread(new TaskExecuter(this));
        taskExecutor.start();
    }

    public E dequeue() {
        E e;
        try {
            // An empty list returns null instead of throwing, which ends the executer's drain
            // loop.
            e = removeFirst();
        } catch (NoSuchElementException ex) {
            e = null;
        }
        return e;
    }

    public void enqueue(E element) {
        synchronized (this) {
            addLast(element);
            if (waiting) {
                this.notify();
            }
        }
    }

    public void shutdown() {
        synchronized (this) {
            shutdown = true;
            this.notify();
        }
    }

    public boolean isShutdown() {
        return shutdown;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }


}
