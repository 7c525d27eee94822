/*
 * Implements ILogger by packing each call, with the log4j Logger for the calling class, into a
 * LoggingTask and enqueuing it on a static TaskQueue. The write happens later, when the queue
 * executes the task, not on the caller's thread. Loggers are cached per class name in a static map
 * guarded by its own lock. The calling class comes from the current stack trace, so every public
 * method must call getClassname directly for the fixed frame index to land on the caller.
 */
package net.sf.pritelor.common.logging;

import java.util.HashMap;
import java.util.Map;

import net.sf.pritelor.common.logging.LoggingTask.LogSeverity;
import net.sf.pritelor.common.logging.LoggingTask.LogType;
import net.sf.pritelor.common.taskq.TaskQueue;

import org.apache.log4j.Logger;

class AsynchronousLogger implements ILogger{
	/**
	 * Static, so every instance returned by LoggerFactory feeds the same queue.
	 */
	private static TaskQueue<LoggingTask> logQueue = new TaskQueue<LoggingTask>();
	/**
	 * HashMap is not thread-safe, so every access goes through getLogger's synchronized block.
	 */
	private static Map<String, Logger> loggerPool = new HashMap<String, Logger>();

	public void debug(String message) {
		// The logger is resolved now because the stack trace only names the caller on this thread;
		// MESSAGE_ONLY with a null cause tells LoggingTask to use the message-only overload.
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), message, null, LogType.MESSAGE_ONLY, LogSeverity.DEBUG);
		logQueue.enqueue(logTask);
	}

	public void debug(String message, Throwable e) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), message, e, LogType.BOTH, LogSeverity.DEBUG);
		logQueue.enqueue(logTask);
	}

	public void debug(Throwable e) {
		// CAUSE_ONLY leaves the message null; LoggingTask then hands the throwable alone to log4j.
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), null, e, LogType.CAUSE_ONLY, LogSeverity.DEBUG);
		logQueue.enqueue(logTask);
	}

	public void error(String message) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), message, null, LogType.MESSAGE_ONLY, LogSeverity.ERROR);
		logQueue.enqueue(logTask);
	}

	public void error(String message, Throwable e) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), message, e, LogType.BOTH, LogSeverity.ERROR);
		logQueue.enqueue(logTask);
	}

	public void error(Throwable e) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), null, e, LogType.CAUSE_ONLY, LogSeverity.ERROR);
		logQueue.enqueue(logTask);
	}

	public void info(String message) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), message, null, LogType.MESSAGE_ONLY, LogSeverity.INFO);
		logQueue.enqueue(logTask);
	}

	public void info(String message, Throwable e) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), message, e, LogType.BOTH, LogSeverity.INFO);
		logQueue.enqueue(logTask);
	}

	public void info(Throwable e) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), null, e, LogType.CAUSE_ONLY, LogSeverity.INFO);
		logQueue.enqueue(logTask);
	}

	public void warn(String message) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), message, null, LogType.MESSAGE_ONLY, LogSeverity.WARN);
		logQueue.enqueue(logTask);
	}

	public void warn(String message, Throwable e) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), message, e, LogType.BOTH, LogSeverity.WARN);
		logQueue.enqueue(logTask);
	}

	public void warn(Throwable e) {
		LoggingTask logTask = new LoggingTask(getLogger(getClassname()), null, e, LogType.CAUSE_ONLY, LogSeverity.WARN);
		logQueue.enqueue(logTask);
	}

	/**
	 * The check and the put sit in one synchronized block, so two threads cannot create separate
	 * entries for the same class name.
	 */
	private Logger getLogger(String className) {
		synchronized (loggerPool) {
			if (loggerPool.containsKey(className))
				return loggerPool.get(className);
			Logger logger = Logger.getLogger(className);
			loggerPool.put(className, logger);
			return logger;
		}
	}
	// Index 3 skips getStackTrace, this method and the logging method to reach the caller.
	private synchronized String getClassname() {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		String className = null;
		if (stackTrace.length > 3) {
			className = stackTrace[3].getClassName();
		} else {
			className = stackTrace[stackTrace.length - 1].getClassName();
		}
		return className;
	}
}
