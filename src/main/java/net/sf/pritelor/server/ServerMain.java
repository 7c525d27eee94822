/*
 * Entry point of the server: it configures log4j from a properties file, loads the server
 * configuration and Hibernate, starts CatchUpServer on a worker, and then registers
 * ShutdownSequence as a JVM shutdown hook. initialize must finish first, because CatchUpServer
 * reads the configuration that ConfigFactory holds. A CatchupException during startup is logged
 * and main returns.
 */
package net.sf.pritelor.server;

import java.io.FileNotFoundException;

import net.sf.pritelor.common.ConfigFactory;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.workers.Worker;
import net.sf.pritelor.common.workers.WorkerFactory;
import net.sf.pritelor.exception.CatchupException;
import net.sf.pritelor.server.config.ServerConfiguration;
import net.sf.pritelor.server.persistence.HibernateCoordinator;

import org.apache.log4j.PropertyConfigurator;

public class ServerMain 
{

    public static void main(String[] args) 
    {       
        //setup logging
        PropertyConfigurator.configure("conf/server/server-logging.properties");
        
        // If initialize throws, neither the server worker nor the shutdown hook is set up.
        try 
        {
            initialize();
            Worker worker = WorkerFactory.getInstance().getWorker();
            worker.assignWork(new CatchUpServer());
            worker.doWork();
            
            //add a shutdown sequence to JVM runtime
            Runtime.getRuntime().addShutdownHook(new ShutdownSequence());
        } 
        catch (CatchupException e) 
        {
            LoggerFactory.getSimpleLogger().error("An error occured while starting the server", e);
        }
    }

    private static void initialize() throws CatchupException 
    {
        try 
        {
			// Passing ServerConfiguration.class makes the factory build the type that
			// CatchUpServer later casts to; Hibernate is initialised only after the configuration
			// has loaded.
			ConfigFactory.getInstance().init("net/sf/pritelor/server/config/tag-mapping.properties", "conf/server/config.xml", ServerConfiguration.class);
			HibernateCoordinator.getInstance().init();
		} 
        catch (FileNotFoundException e) 
        {
			// Only FileNotFoundException is converted to a CatchupException here; this method
			// catches no other exception.
			throw new CatchupException(e);
		}
    }
}
