/*
 * Holds server settings and turns some of them into ready values: trimmed strings, a default auth
 * timeout, and interceptor objects built from class names. No setters appear and the private
 * constructor is never called here, so the fields are filled directly by whatever builds the
 * object.
 */
package net.sf.pritelor.server.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sf.pritelor.common.Configuration;
import net.sf.pritelor.common.interceptor.Interceptor;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.ssl.SSLConfiguration;
import net.sf.pritelor.exception.CatchupException;

public class ServerConfiguration implements Configuration 
{
	@SuppressWarnings("unused")
	private ServerConfiguration() {}
	
	private int serverPort;	
	private String authenticator;
	private int authTimeout;
	private int sessionTimeout;	
	private String logConfig;
	
	private List<String> inboundInterceptors;
	private List<String> outboundInterceptors;

	private Properties workerPoolConf;
	private SSLConfiguration sslConfig;
	
	private Mode mode;
	
	public int getServerPort() {
		return serverPort;
	}

	public String getAuthenticator() {
		// Surrounding whitespace is trimmed; a missing value comes back as null.
		return authenticator == null ? authenticator : authenticator.trim();
	}

	public int getAuthTimeout() {
		// Zero, the int default when the setting is absent, becomes 100; any other value, negative
		// included, is returned unchanged.
		return authTimeout == 0 ? 100 : authTimeout;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public String getLogConfig() {
		return logConfig == null ? logConfig : logConfig.trim();
	}

	public List<Interceptor> getInterceptors(Interceptor.Direction direction) throws CatchupException {
		List<Interceptor> interceptorList = new ArrayList<Interceptor>();
		List<String> interceptors;
		
		// Any direction other than INBOUND uses the outbound list.
		if (direction.equals(Interceptor.Direction.INBOUND)) {
			interceptors = inboundInterceptors;
		} else {
			interceptors = outboundInterceptors;
		}
		
		for (String interceptorClass : interceptors) {
			try {
				// Each call builds fresh instances in list order; a missing class, failed
				// construction or non-Interceptor class stops the whole call with a logged
				// CatchupException.
				Interceptor interceptor = (Interceptor) Class.forName(interceptorClass).newInstance();
				interceptorList.add(interceptor);
			} catch (Exception e) {
				LoggerFactory.getAsyncLogger().error("An error occured while instantiating the class " + interceptorClass + ":" + e.getMessage());
				throw new CatchupException(e);					
			}
		}
		
		return interceptorList;
	}
	
	public Properties getWorkerPoolConf() {
		return workerPoolConf;
	}

	public SSLConfiguration getSSLConfig() {
		return sslConfig;
	}

	public Mode getMode() {
		return mode;
	}
}
