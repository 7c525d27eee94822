/*
 * Plugs a custom connection pool into Hibernate as its ConnectionProvider. configure must run
 * first, because it builds the ConnectionPool from Hibernate's properties. getConnection then
 * borrows a pooled wrapper, hands out its raw Connection, and records in a shared map which
 * wrapper it came from. closeConnection uses that map to return the wrapper to the pool, and close
 * clears the pool.
 */
package net.sf.pritelor.server.persistence.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.pool.PoolException;

import org.hibernate.HibernateException;
import org.hibernate.connection.ConnectionProvider;

/**
 * Connection pool implementation which conforms to hibernate's connection
 * management specification. A configurable connection pool implementation with
 * connection testing capability.
 * 
 */
public class ConnectionFactory implements ConnectionProvider {

    private ConnectionPool connectionPool = null;

    /**
     * Static, so every factory instance shares it. It is synchronized so that puts and gets from
     * several threads are serialized, and it is keyed by the raw connection handed to Hibernate.
     */
    private static Map<Connection, PoolableConnectionWrapper> conWrapperMap = Collections.synchronizedMap(new HashMap<Connection, PoolableConnectionWrapper>());

    @Override
    public void close() throws HibernateException {
        connectionPool.clearPool();
        LoggerFactory.getAsyncLogger().info("Database connection pool shutdown");
    }

    @Override
    public void closeConnection(Connection conn) throws SQLException {
        // Looks up the wrapper recorded when the connection was handed out. The entry is not
        // removed, and handing the same connection out again simply overwrites it.
        connectionPool.returnToPool(conWrapperMap.get(conn));
    }

    @Override
    public void configure(Properties props) throws HibernateException {
        LoggerFactory.getAsyncLogger().info("Starting database connection pool");
        connectionPool = new ConnectionPool();
        try {
            connectionPool.configurePool(props);
        } catch (Exception e) {
            // Pool setup failures are rethrown as HibernateException, the type this interface
            // method declares.
            throw new HibernateException(e);
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        try {
            PoolableConnectionWrapper wrapper = connectionPool.getFromPool();
            Connection connection = wrapper.getConnection();
            conWrapperMap.put(connection, wrapper);
            return connection;
        } catch (PoolException e) {
            // PoolException becomes SQLException, the checked type that getConnection declares.
            throw new SQLException(e);
        }
    }

    @Override
    public boolean supportsAggressiveRelease() {
        // Returning false tells Hibernate that this provider does not support aggressive
        // connection release.
        return false;
    }

}
