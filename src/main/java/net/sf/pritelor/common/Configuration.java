package net.sf.pritelor.common;

import java.util.List;
import java.util.Properties;

import net.sf.pritelor.common.interceptor.Interceptor;
import net.sf.pritelor.common.ssl.SSLConfiguration;
import net.sf.pritelor.exception.CatchupException;

/**
 * Defines the configuration for the messaging system.
 */
public interface Configuration {
	
	/**
	 * Returns a list of interceptors in order of
	 * <code>Interceptor.priority</code> in the
	 * specified <code>Interceptor.Direction</code>.
	 * If priority is same for more than one
	 * <code>Interceptor</code>, sequence of those
	 * among themselves is not defined.
	 * @param direction
	 * @return List of <code>Interceptor</code>.
	 */
	List<Interceptor> getInterceptors(Interceptor.Direction direction) throws CatchupException;

	Properties getWorkerPoolConf();

	Mode getMode();
	
	SSLConfiguration getSSLConfig();	
	
	/**
	 * Represents the mode in which this server runs.
	 * Allowed values are normal, ssl, and dual.
	 */
	public enum Mode {
		/**
		 * Constant names are lower case and enum name lookup is case sensitive, so a mode given by
		 * name must be written "ssl", not "SSL".
		 */
		normal, ssl, dual
	}
}
