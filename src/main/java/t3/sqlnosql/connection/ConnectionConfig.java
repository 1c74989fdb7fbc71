package t3.sqlnosql.connection;

import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.connman.AbstractConnectionNode;
import t3.sqlnosql.SqlFormat;

/**
 * A SQL connection, opened through the JDBC driver of its {@link SqlFormat}. For Oracle the
 * user name is kept as {@link #getDatabase()} and the database (service) as
 * {@link #getOracleDatabase()}; for the other kinds the user name is kept as the notes.
 */
public class ConnectionConfig extends AbstractConnectionNode {
    private SqlFormat sqlFormat = SqlFormat.POSTGRE;
    private String database = "";
    private String oracleDatabase = "";
    private OracleRole oracleRole = OracleRole.DEFAULT;
    private Map<String, String> customProperties = new LinkedHashMap<>();

    public SqlFormat getSqlFormat() {
        return sqlFormat;
    }

    public void setSqlFormat(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
    }

    /**
     * @return for Oracle the user name, else the database name
     */
    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database == null ? "" : database;
    }

    /**
     * @return the Oracle database (service) name
     */
    public String getOracleDatabase() {
        return oracleDatabase;
    }

    public void setOracleDatabase(String oracleDatabase) {
        this.oracleDatabase = oracleDatabase == null ? "" : oracleDatabase;
    }

    public OracleRole getOracleRole() {
        return oracleRole;
    }

    public void setOracleRole(OracleRole oracleRole) {
        this.oracleRole = oracleRole == null ? OracleRole.DEFAULT : oracleRole;
    }

    /**
     * @return the extra JDBC properties, in their order
     */
    public Map<String, String> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(Map<String, String> customProperties) {
        this.customProperties = customProperties == null ? new LinkedHashMap<>() : new LinkedHashMap<>(customProperties);
    }

    @Override
    public String getKind() {
        return sqlFormat == null ? "" : sqlFormat.toString();
    }

    @Override
    public void copyFrom(AbstractConnectionNode other, boolean withIdentity) {
        super.copyFrom(other, withIdentity);
        if (other instanceof ConnectionConfig) {
            ConnectionConfig o = (ConnectionConfig) other;
            sqlFormat = o.sqlFormat;
            database = o.database;
            oracleDatabase = o.oracleDatabase;
            oracleRole = o.oracleRole;
            customProperties = new LinkedHashMap<>(o.customProperties);
        }
    }
}
