/*
 * Checks whether a JDBC connection still works by running a test query on it, and reports success
 * as a boolean. A null query falls back to select 1, and a null connection is reported invalid.
 * Any SQLException counts as a failure and is logged rather than thrown.
 */
package net.sf.pritelor.server.persistence.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import net.sf.pritelor.common.logging.LoggerFactory;

/**
 * Connection health checker
 * 
 */
class ConnectionValidator {

    public static boolean isValid(Connection connection, String sql) {

        if (sql == null) {
            LoggerFactory.getAsyncLogger().warn("test_sql is null. Default [select 1] will be used");
        }

        boolean valid = false;

        if (connection != null) {
            Statement stmt = null;

            try {
                stmt = connection.createStatement();
                // Only whether execute completes matters; the query's results are ignored.
                stmt.execute((sql == null ? "select 1" : sql));
                valid = true;
            } catch (SQLException e) {
                LoggerFactory.getAsyncLogger().warn(e);
            } finally {
                // The statement is closed on every path. An error while closing is ignored so that
                // it cannot change the result.
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                    }
                }
            }

        }

        return valid;
    }
}
