/*
 * Keeps the client's settings in fields that this class never assigns, and turns the configured
 * interceptor class names into new objects each time they are asked for. The host and the
 * credentials class name come back trimmed of surrounding whitespace, and a null value stays null
 * instead of failing on trim.
 */
package net.sf.pritelor.client.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sf.pritelor.common.Configuration;
import net.sf.pritelor.common.interceptor.Interceptor;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.ssl.SSLConfiguration;
import net.sf.pritelor.exception.CatchupException;

/**
 * The client's settings, read by <code>ConfigFactory</code> from
 * conf/client/config.xml.
 */
public class ClientConfiguration implements Configuration {

    /**
     * Private, so no other class can build an empty configuration with new; the warning is
     * suppressed because nothing in this class calls it.
     */
    @SuppressWarnings("unused")
    private ClientConfiguration() {}

    private String serverHost;
    private int serverPort;
    private String credentialsClass;

    private List<String> inboundInterceptors;
    private List<String> outboundInterceptors;

    private Properties workerPoolConf;
    private SSLConfiguration sslConfig;

    private Mode mode;

    public String getServerHost() {
        // A missing host is returned as null; any other value loses its leading and trailing
        // whitespace, so " example " becomes "example".
        return serverHost == null ? serverHost : serverHost.trim();
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * @return name of the <code>Credentials</code> class sent at login and
     * signup; it must match the server's authenticator
     */
    public String getCredentialsClass() {
        return credentialsClass == null ? credentialsClass : credentialsClass.trim();
    }

    /**
     * Builds a fresh list on every call, loading each named class and creating it with its
     * no-argument constructor, in the configured order. Any failure, such as an unknown class, no
     * usable constructor or a class that is not an Interceptor, is logged and rethrown as
     * CatchupException, so no partial list is ever returned.
     */
    public List<Interceptor> getInterceptors(Interceptor.Direction direction) throws CatchupException {
        List<Interceptor> interceptorList = new ArrayList<Interceptor>();
        List<String> interceptors;

        // Every direction other than INBOUND reads the outbound list.
        if (direction.equals(Interceptor.Direction.INBOUND)) {
            interceptors = inboundInterceptors;
        } else {
            interceptors = outboundInterceptors;
        }

        // An empty list of names gives an empty result; a null list throws NullPointerException
        // here.
        for (String interceptorClass : interceptors) {
            try {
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
