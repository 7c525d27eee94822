/*
 * JVM shutdown hook that tears the server down in a fixed order. It first closes the listening
 * sockets so no new clients arrive, then force-logs-off each connected client and cleans any
 * wrappers still pooled. Last, it shuts down Hibernate and then the worker factory.
 */
package net.sf.pritelor.server;

import java.util.List;

import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.workers.WorkerFactory;
import net.sf.pritelor.server.persistence.HibernateCoordinator;

public class ShutdownSequence extends Thread
{
    public void run()
    {
        LoggerFactory.getAsyncLogger().info("Initiating graceful shutdown");
        shutdownServer();
        logoffAllClients();
        cleanAllClients();
        shutdownHibernate();
        WorkerFactory.getInstance().shutdownFactory();
    }

    private void shutdownHibernate()
    {
        HibernateCoordinator.getInstance().shutdown();
    }

    private void logoffAllClients()
    {
        // getAllClientNames returns a copy, so forceLogoffClient can remove entries from the pool
        // while this loop runs.
        List<String> clientList = SocketWrapperPool.getAllClientNames();
        for(String client : clientList)
        {
            SocketWrapperPool.forceLogoffClient(client, "Server shut down");
        }
    }

    private void cleanAllClients()
    {
        // This runs after the logoff pass, which removes each client it finds, so this list holds
        // only names added to the pool in between.
        List<String> clientList = SocketWrapperPool.getAllClientNames();
        for(String client : clientList)
        {
            SocketWrapperPool.getSocketWrapper(client).clean();
        }
    }

    private void shutdownServer()
    {
        CatchUpServer.shutdown();
    }
}
