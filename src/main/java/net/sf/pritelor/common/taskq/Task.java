/*
 * Unit of work queued on a TaskQueue and run by its executer thread.
 */
package net.sf.pritelor.common.taskq;

public interface Task {
	void execute();
}
