/*
 * A single shared instance builds a Hibernate SessionFactory in init from a configuration file and
 * opens sessions from it. init must run before getSession, because sessionFactory is null until
 * then. Callers own each opened session and return it through closeSession; shutdown closes the
 * factory.
 */
package net.sf.pritelor.server.persistence;

import java.io.File;

import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.exception.PersistenceException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Builds the Hibernate session factory from the shipped configuration
 * (conf/server/hibernate.cfg.xml) and hands out sessions.
 * 
 */
public class HibernateCoordinator {

    /**
     * A relative path, so java.io.File resolves it against the process's working directory.
     */
    private static final String CONFIG_FILE = "conf/server/hibernate.cfg.xml";

    private static HibernateCoordinator instance = null;

    private SessionFactory sessionFactory;

    public static HibernateCoordinator getInstance() {
        synchronized (HibernateCoordinator.class) {
            if (instance == null) {
                instance = new HibernateCoordinator();
            }
            return instance;
        }
    }

    public void init() throws PersistenceException {
        try {
            sessionFactory = new Configuration().configure(new File(CONFIG_FILE)).buildSessionFactory();
            LoggerFactory.getAsyncLogger().info("Hibernate session factory built");
        } catch (HibernateException e) {
            // HibernateException is unchecked; it is wrapped here in the checked
            // PersistenceException.
            throw new PersistenceException("Could not build the Hibernate session factory", e);
        }
    }

    public Session getSession() {
        // Each call opens a new session.
        return sessionFactory.openSession();
    }

    /**
     * Closes the session, rolling back a transaction that was left open,
     * so that its connection goes back to the pool clean.
     */
    public void closeSession(Session session) {
        // A null or already closed session is ignored, so calling this twice does no harm.
        if (session != null && session.isOpen()) {
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            session.close();
        }
    }

    public void shutdown() {
        // The null check lets shutdown run even when init never succeeded.
        if (sessionFactory != null) {
            sessionFactory.close();
        }
    }
}
