/*
 * Adapts the generic object pool to JDBC connections, turning Hibernate-style properties into
 * driver loading, a connection URL and an auto-commit setting. configurePool must run before any
 * items are created: it loads the driver class and reads the auto-commit flag, then passes the
 * properties to the base pool. Each new pool item wraps a fresh DriverManager connection together
 * with the pool configuration.
 */
package net.sf.pritelor.server.persistence.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import net.sf.pritelor.common.pool.GenericObjectPool;
import net.sf.pritelor.common.pool.PoolException;

import org.hibernate.connection.ConnectionProviderFactory;

/**
 * Concrete connection pool implementation
 * 
 */
class ConnectionPool extends GenericObjectPool<PoolableConnectionWrapper> {

    /**
     * Read once in configurePool and applied to every connection created afterwards.
     * Boolean.valueOf yields false when the property is missing.
     */
    private boolean autoCommit;

    @Override
    protected PoolableConnectionWrapper createPoolItem() throws PoolException {
        try {
            return new PoolableConnectionWrapper(createConnection(), getPoolConfiguration());
        } catch (SQLException e) {
            throw new PoolException(e);
        }
    }

    @Override
    protected void validateConfiguration(Properties config) throws PoolException {

    }

    @Override
    public void configurePool(Properties config) throws PoolException {

        try {
            // Loading the driver class by name lets older JDBC drivers register with DriverManager
            // before the first connection is opened.
            Class.forName(config.getProperty("hibernate.connection.driver_class"));
            autoCommit = Boolean.valueOf(config.getProperty("hibernate.connection.autocommit"));
        } catch (Exception e) {
            throw new PoolException(e);
        }

        super.configurePool(config);

    }

    private Connection createConnection() throws SQLException {

        // Passes the driver the connection properties that Hibernate's ConnectionProviderFactory
        // derives from the pool configuration.
        Connection connection = DriverManager.getConnection(super.getPoolConfiguration().getProperty(
                "hibernate.connection.url"), ConnectionProviderFactory.getConnectionProperties(super
                .getPoolConfiguration()));

        connection.setAutoCommit(autoCommit);

        return connection;

    }

}
