/*
 * Returns a new asynchronous or direct ILogger on every call; instances of one kind share only
 * their class's static state.
 */
package net.sf.pritelor.common.logging;

public class LoggerFactory {
	public static ILogger getAsyncLogger(){
		return new AsynchronousLogger();
	}
	
	public static ILogger getSimpleLogger(){
		return new SimpleLogger();
	}
}
