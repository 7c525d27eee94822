/*
 * A queued log request that, when executed, writes its message, cause, or both to a log4j Logger
 * at the stored severity. AsynchronousLogger builds these on the calling thread, and execute does
 * the actual write whenever the task queue runs it.
 */
package net.sf.pritelor.common.logging;

import net.sf.pritelor.common.taskq.Task;

import org.apache.log4j.Logger;

class LoggingTask implements Task {
	private final Logger logger;
	private final String message;
	private final Throwable cause;
	private final LogType type;
	private final LogSeverity severity;
    /**
     * LogType chooses the log4j overload that execute calls, and LogSeverity chooses the level.
     */
    public static enum LogType{MESSAGE_ONLY, CAUSE_ONLY, BOTH};
	public static enum LogSeverity{DEBUG, INFO, WARN, ERROR};
	
	static final int MESSAGE_ONLY = 0;
	static final int CAUSE_ONLY = 1;
	static final int BOTH = 2;
	
	static final int DEBUG=0;
	static final int INFO=1;
	static final int WARN=2;
	static final int ERROR=3;
	
	public LoggingTask(Logger logger, String message, Throwable cause, LogType type, LogSeverity severity) {
		this.logger = logger;
		this.message = message;
		this.cause = cause;
		this.type = type;
		this.severity = severity;
	}
	
	/**
	 * Outer switch on type, inner on severity; a null type or severity throws NullPointerException
	 * at the switch.
	 */
	public void execute() {
		switch (type) {
		case MESSAGE_ONLY:
			switch (severity) {
			case DEBUG:
				logger.debug(message);
				break;
			case INFO:
				logger.info(message);
				break;
			case WARN:
				logger.warn(message);
				break;
			case ERROR:
				logger.error(message);
				break;
			}
			break;
		// The throwable goes to log4j's Object-message overload, so only its string form is
		// printed, without the stack trace.
		case CAUSE_ONLY:
			switch (severity) {
			case DEBUG:
				logger.debug(cause);
				break;
			case INFO:
				logger.info(cause);
				break;
			case WARN:
				logger.warn(cause);
				break;
			case ERROR:
				logger.error(cause);
				break;
			}
			break;
		// The two-argument overloads let log4j print the cause's stack trace after the message.
		case BOTH:
			switch (severity) {
			case DEBUG:
				logger.debug(message, cause);
				break;
			case INFO:
				logger.info(message, cause);
				break;
			case WARN:
				logger.warn(message, cause);
				break;
			case ERROR:
				logger.error(message, cause);
				break;
			}
			break;
		}
	}

}
