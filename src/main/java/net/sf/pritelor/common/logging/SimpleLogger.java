/*
 * Implements ILogger by writing straight to a log4j Logger on the calling thread, with no queue in
 * between, so messages come out in the order they are logged. Each call finds the calling class
 * from the stack trace, then fetches or creates the cached logger for that name, and calls the
 * matching log4j method at once.
 */
package net.sf.pritelor.common.logging;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

class SimpleLogger implements ILogger{
	/**
	 * Static cache shared by all SimpleLogger instances and separate from AsynchronousLogger's;
	 * only getLogger touches it, under its lock.
	 */
	private static Map<String, Logger> loggerPool = new HashMap<String, Logger>();
	public void debug(String message) {
		// getClassname must be called from this public method itself; an extra helper frame would
		// shift the caller off index 3.
		getLogger(getClassname()).debug(message);
	}

	public void debug(String message, Throwable e) {
		getLogger(getClassname()).debug(message, e);
	}

	public void debug(Throwable e) {
		// log4j takes the throwable as the message object here, so only its string form is logged,
		// without a stack trace.
		getLogger(getClassname()).debug(e);
	}

	public void error(String message) {
		getLogger(getClassname()).error(message);
	}

	public void error(String message, Throwable e) {
		getLogger(getClassname()).error(message, e);
	}

	public void error(Throwable e) {
		getLogger(getClassname()).error(e);
	}

	public void info(String message) {
		getLogger(getClassname()).info(message);
	}

	public void info(String message, Throwable e) {
		getLogger(getClassname()).info(message, e);
	}

	public void info(Throwable e) {
		getLogger(getClassname()).info(e);
	}

	public void warn(String message) {
		getLogger(getClassname()).warn(message);
	}

	public void warn(String message, Throwable e) {
		getLogger(getClassname()).warn(message, e);
	}

	public void warn(Throwable e) {
		getLogger(getClassname()).warn(e);
	}
	/**
	 * Looking up and inserting under one lock keeps concurrent first calls for one class from
	 * racing on the HashMap.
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
