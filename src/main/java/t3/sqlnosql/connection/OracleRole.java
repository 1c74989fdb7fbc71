package t3.sqlnosql.connection;

/**
 * The role an Oracle user logs on with.
 */
public enum OracleRole {
    DEFAULT("Default"),
    SYSDBA("SYSDBA"),
    SYSOPER("SYSOPER");

    private final String displayString;

    OracleRole(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * Reads the text of {@link #getDisplayString()}, ignoring case; unknown text gives DEFAULT.
     */
    public static OracleRole fromRoleString(String text) {
        for (OracleRole role : values()) {
            if (role.displayString.equalsIgnoreCase(text == null ? "" : text.trim())) {
                return role;
            }
        }
        return DEFAULT;
    }
}
