/*
 * Opens a JDBC connection for a stored ConnectionConfig and wraps it as a window handle that holds
 * both the config and the connection. open builds the driver properties and then asks jdbcUrl for
 * the address, which it picks by SQL format from the first server. isClosed and close pass through
 * to the JDBC connection; close logs a failure instead of throwing it.
 */
package t3.sqlnosql.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionWindowHandle;
import t3.sqlnosql.SqlFormat;
import t3.utils.connman.errors.ConnectionException;
import t3.utils.connman.servers.ConnectionHost;

/**
 * An open SQL connection: the JDBC connection of a {@link ConnectionConfig}, made through
 * {@link DriverManager} with the driver of its {@link SqlFormat}. Closing it closes the JDBC connection.
 */
public class SqlServerConnection implements ConnectionWindowHandle {
    private final ConnectionConfig config;
    private final Connection connection;

    /**
     * Private, so instances come only from open and always hold a live connection when made.
     */
    private SqlServerConnection(ConnectionConfig config, Connection connection) {
        this.config = config;
        this.connection = connection;
    }

    /**
     * Opens the JDBC connection with the configured user, password and custom properties.
     *
     * @throws ConnectionException when the driver cannot connect
     */
    public static SqlServerConnection open(ConnectionConfig config) throws ConnectionException {
        Properties properties = new Properties();
        // Custom properties go in first, so the user, password and role set below replace any
        // custom entry with the same key.
        properties.putAll(config.getCustomProperties());
        boolean oracle = config.getSqlFormat() == SqlFormat.ORACLE || config.getSqlFormat() == SqlFormat.ORACLE_12C;
        // The user name lives in a different field by format: Oracle keeps it in the database
        // field, the other formats keep it in the notes.
        String user = oracle ? config.getDatabase() : config.getNotes();
        if (!user.isEmpty()) {
            properties.setProperty("user", user);
        }
        if (config.getCredentials() != null && config.getCredentials().hasValue()) {
            properties.setProperty("password", config.getCredentials().getPlainText());
        }
        // The DEFAULT role sends nothing; SYSDBA or SYSOPER is sent as its display string, for
        // example "SYSDBA".
        if (oracle && config.getOracleRole() != OracleRole.DEFAULT) {
            properties.setProperty("internal_logon", config.getOracleRole().getDisplayString());
        }
        // The login timeout is static on DriverManager, so this ten-second limit applies to every
        // connection attempt made through it, not only this one.
        DriverManager.setLoginTimeout(10);
        try {
            return new SqlServerConnection(config, DriverManager.getConnection(jdbcUrl(config), properties));
        } catch (SQLException | RuntimeException e) {
            throw new ConnectionException("Failed to connect to " + config.getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * @return the driver's URL of the connection's first server and database
     */
    static String jdbcUrl(ConnectionConfig config) {
        SqlFormat format = config.getSqlFormat();
        ConnectionHost server = config.getServers().isEmpty() ? null : config.getServers().get(0);
        String host = server == null || server.getHost().isEmpty() ? "127.0.0.1" : server.getHost();
        int port = server == null || server.getPort() <= 0 ? format.getDefaultPort() : server.getPort();
        String address = host + ":" + port;
        String database = config.getDatabase();
        switch (format) {
            case ORACLE:
            case ORACLE_12C:
                // For Oracle the service name comes from oracleDatabase, because the database
                // field holds the user name.
                return "jdbc:oracle:thin:@//" + address + "/" + config.getOracleDatabase();
            case POSTGRE:
            case POSTGRE_9_2:
                return "jdbc:postgresql://" + address + "/" + database;
            case MSSQL:
            case MSSQL_2016:
                // SQL Server takes the database as a property after a semicolon and leaves it out
                // when empty; the other formats append "/" plus the database even when it is
                // empty.
                return "jdbc:sqlserver://" + address + (database.isEmpty() ? "" : ";databaseName=" + database);
            case DB2:
                return "jdbc:db2://" + address + "/" + database;
            case SYBASE:
                return "jdbc:jtds:sybase://" + address + "/" + database;
            case MYSQL:
            case MYSQL_5_7:
                return "jdbc:mariadb://" + address + "/" + database;
            default:
                throw new IllegalArgumentException("No driver for " + format);
        }
    }

    /**
     * @return the stored connection this was opened from
     */
    public ConnectionConfig getConfig() {
        return config;
    }

    /**
     * @return the open JDBC connection
     */
    public Connection getSqlConnection() {
        return connection;
    }

    @Override
    public boolean isClosed() {
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            // A failed status check is treated as closed.
            return true;
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            Logger.warn("Closing the SQL connection failed: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return config.getName() + " (" + config.formatLabel(false) + ")";
    }
}
