/*
 * Opens the listening sockets chosen by the configured mode and gives each one its own worker
 * running a ClientConnectionAcceptor. execute first creates the sockets from the
 * ServerConfiguration and then starts one acceptor per non-null socket, so the mode decides
 * whether one or two accept loops run. The sockets are kept in static fields so the static
 * shutdown method can reach them from the JVM shutdown hook. shutdown raises the acceptors' shared
 * flag and then closes each socket, which unblocks any pending accept. Any failure while starting
 * is logged, and the server then does not run.
 */
package net.sf.pritelor.server;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;

import net.sf.pritelor.common.ConfigFactory;
import net.sf.pritelor.common.Configuration;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.ssl.SSLConfiguration;
import net.sf.pritelor.common.ssl.SSLManager;
import net.sf.pritelor.common.workers.Work;
import net.sf.pritelor.common.workers.Worker;
import net.sf.pritelor.common.workers.WorkerFactory;
import net.sf.pritelor.exception.SSLException;
import net.sf.pritelor.server.config.ServerConfiguration;

public class CatchUpServer implements Work
{
    /**
     * Static so that shutdown(), which has no instance, can close whatever execute opened; it is
     * set only in normal or dual mode and stays null otherwise.
     */
    private static ServerSocket serverSocket = null;
    /**
     * Set only in ssl or dual mode; a null value tells startClientAcceptingThreads and shutdown to
     * skip it.
     */
    private static SSLServerSocket sslServerSocket = null;

    public void execute()
    {
        try
        {
            // Sockets must exist before the acceptors start, because startClientAcceptingThreads
            // tests these fields for null; if socket creation throws, no acceptor is started.
            startServerSockets();
            startClientAcceptingThreads();
        } 
        catch (Exception e)
        {
            LoggerFactory.getAsyncLogger().error(e);//server wont be running in case of exceptions.
        }
    }

    private void startClientAcceptingThreads()
    {
        // Each non-null socket gets its own worker, so in dual mode two accept loops run side by
        // side, each blocking on its own port.
        if (serverSocket != null)
        {
            Worker nonSSLConnectionAcceptor = WorkerFactory.getInstance().getWorker();
            nonSSLConnectionAcceptor.assignWork(new ClientConnectionAcceptor(serverSocket));
            nonSSLConnectionAcceptor.doWork();
        }

        if (sslServerSocket != null)
        {
            Worker sslConnectionAcceptor = WorkerFactory.getInstance().getWorker();
            sslConnectionAcceptor.assignWork(new ClientConnectionAcceptor(sslServerSocket));
            sslConnectionAcceptor.doWork();
        }
    }

    private void startServerSockets() throws IOException, SSLException
    {
        // The cast relies on ConfigFactory having been initialised with ServerConfiguration.class,
        // which ServerMain.initialize does before this work is scheduled.
        ServerConfiguration config = (ServerConfiguration)ConfigFactory.getInstance().getConfiguration();
        
        Configuration.Mode mode = config.getMode();
        // A mode matching none of the three branches leaves both sockets null, so execute starts
        // no acceptor and logs no start message.
        if (mode == Configuration.Mode.normal)
        {
            serverSocket = new ServerSocket(config.getServerPort());
            LoggerFactory.getAsyncLogger().info("Server started in normal mode, listening on " + config.getServerPort());
        }
        else if (mode == Configuration.Mode.ssl)
        {
            SSLConfiguration sslConfig = config.getSSLConfig();
            
            SSLManager sslMgr = SSLManager.getInstance();
            // The SSL manager must get the keystore, store type and password, and then set up its
            // key managers, before its context can supply the server socket factory; the SSL
            // socket binds the separate SSL port.
            sslMgr.init(sslConfig.getKeystore(), sslConfig.getStoreType(),sslConfig.getKeystorePass());
            sslMgr.setupKeyManagers();
            sslServerSocket = (SSLServerSocket)sslMgr.getSSLContext().getServerSocketFactory().createServerSocket(config.getSSLConfig().getSSLPort());
            LoggerFactory.getAsyncLogger().info("Server started in SSL mode, listening on " + config.getSSLConfig().getSSLPort());
        } 
        else if (mode == Configuration.Mode.dual)
        {
            // Dual mode combines both branches: the plain socket binds the server port first, then
            // the SSL socket binds the SSL port.
            serverSocket = new ServerSocket(config.getServerPort());
            
            SSLConfiguration sslConfig = config.getSSLConfig();
            
            SSLManager sslMgr = SSLManager.getInstance();
            sslMgr.init(sslConfig.getKeystore(), sslConfig.getStoreType(),sslConfig.getKeystorePass());
            sslMgr.setupKeyManagers();
            sslServerSocket = (SSLServerSocket)sslMgr.getSSLContext().getServerSocketFactory().createServerSocket(config.getSSLConfig().getSSLPort());
            LoggerFactory.getAsyncLogger().info("Server started in Dual mode, listening on " + config.getServerPort() + " and " + config.getSSLConfig().getSSLPort());
        }
    }

    public static void shutdown()
    {
        // The flag is raised before the sockets close, so an acceptor whose blocked accept now
        // throws sees shutdown set and does not log that error.
        ClientConnectionAcceptor.shutdown = true;
        
        if (serverSocket != null)
        {
            try
            {
                // Close failures are swallowed so that the SSL socket is still closed and the
                // final log line is still written.
                serverSocket.close();
            } catch (IOException e)
            {
               //ignore
            }
        }
        
        if (sslServerSocket != null)
        {
            try
            {
                sslServerSocket.close();
            } catch (IOException e)
            {
                //ignore
            }
        }
        LoggerFactory.getAsyncLogger().info("Server socket(s) shutdown");
    }
}
