/*
 * Unit of work handed to a pooled worker thread, which calls execute.
 */
package net.sf.pritelor.common.workers;

public interface Work {
    void execute();
}
