/*
 * Immutable holder for one log request: a log4j logger, a message, a cause, and int codes for what
 * to print and at what severity. The codes are package constants, type 0 to 2 and severity 0 to 3.
 */
package net.sf.pritelor.common.logging;

import org.apache.log4j.Logger;

class LogBean {
	private final Logger logger;
	private final String message;
	private final Throwable cause;
	/**
	 * Expected to be MESSAGE_ONLY, CAUSE_ONLY or BOTH; the constructor does not check the range.
	 */
	private final int type;
	/**
	 * Expected to be DEBUG through ERROR, rising in severity from 0 to 3.
	 */
	private final int severity;
	
	static final int MESSAGE_ONLY = 0;
	static final int CAUSE_ONLY = 1;
	static final int BOTH = 2;
	
	static final int DEBUG=0;
	static final int INFO=1;
	static final int WARN=2;
	static final int ERROR=3;
	
	public LogBean(Logger logger, String message, Throwable cause, int type, int severity) {
		this.logger = logger;
		this.message = message;
		this.cause = cause;
		this.type = type;
		this.severity = severity;
	}

	Throwable getCause() {
		return cause;
	}

	Logger getLogger() {
		return logger;
	}

	String getMessage() {
		return message;
	}

	int getType() {
		return type;
	}

	int getSeverity() {
		return severity;
	}
}
