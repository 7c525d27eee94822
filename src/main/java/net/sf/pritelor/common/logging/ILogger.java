/*
 * Logging contract with four severities, each taking a message, a message with a throwable, or a
 * throwable alone; LoggerFactory supplies the implementations.
 */
package net.sf.pritelor.common.logging;

public interface ILogger {
	public abstract void info(String message);

	public abstract void info(String message, Throwable e);

	public abstract void info( Throwable e);

	public abstract void debug(String message);

	public abstract void debug(String message, Throwable e);

	public abstract void debug(Throwable e);

	public abstract void error(String message);

	public abstract void error(String message, Throwable e);

	public abstract void error( Throwable e);

	public abstract void warn(String message);

	public abstract void warn(String message, Throwable e);

	public abstract void warn(Throwable e);
}
