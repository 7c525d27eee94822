/*
 * Wraps one JDBC connection with the pool's configuration so the generic pool can test it and
 * dispose of it. isValid runs a test query only when validate.connection is true, using
 * connection.test_query or the validator's default query; otherwise every connection counts as
 * valid. discard closes the underlying connection and ignores any SQLException.
 */
package net.sf.pritelor.server.persistence.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.pool.AbstractPoolObject;

/**
 * DB connection wrapper class which provides some additional utility functions
 * to make connection pooling easier
 * 
 */
class PoolableConnectionWrapper extends AbstractPoolObject {

    private final Connection connection;
    private final Properties poolConfig;

    public PoolableConnectionWrapper(Connection connection, Properties poolConfig) {
        this.connection = connection;
        this.poolConfig = poolConfig;
    }

    @Override
    public boolean isFree() {
        return false;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public boolean isValid() {

        // Boolean.valueOf ignores case, so TRUE enables validation, while a missing value or yes
        // disables it.
        if (Boolean.valueOf(poolConfig.getProperty("validate.connection"))) {
            boolean valid = ConnectionValidator.isValid(connection, poolConfig
                    .getProperty("connection.test_query"));
            if (!valid) {
                LoggerFactory.getAsyncLogger().error("Connection not valid");
            }
            return valid;
        }

        return true;
    }

    @Override
    public void discard() {
        try {
            this.connection.close();
        } catch (SQLException e) {

        }
    }
}
