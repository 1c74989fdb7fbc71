package t3.sqlnosql;

/**
 * The kinds of SQL server a SQL connection can point at, with their default port and the
 * transfers each kind takes part in. DB2 and Sybase are only read from: nothing writes rows into them.
 */
public enum SqlFormat {
    ORACLE(1521, true),
    ORACLE_12C(1521, true),
    POSTGRE(5432, true),
    POSTGRE_9_2(5432, true),
    MSSQL(1433, true),
    MSSQL_2016(1433, true),
    DB2(50000, false),
    SYBASE(5000, false),
    MYSQL(3306, true),
    MYSQL_5_7(3306, true);

    private final int defaultPort;
    private final boolean writable;

    SqlFormat(int defaultPort, boolean writable) {
        this.defaultPort = defaultPort;
        this.writable = writable;
    }

    /**
     * Reads the text that {@link #toString()} gives, ignoring case.
     *
     * @return the format, or null for empty or unknown text
     */
    public static SqlFormat fromString(String text) {
        if (text == null) {
            return null;
        }
        for (SqlFormat format : values()) {
            if (format.name().equalsIgnoreCase(text.trim())) {
                return format;
            }
        }
        return null;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public boolean supportsMigrationFromSql() {
        return true;
    }

    public boolean supportsMigrationToSql() {
        return writable;
    }

    public boolean supportsSqlImport() {
        return true;
    }

    public boolean supportsSqlExport() {
        return writable;
    }
}
