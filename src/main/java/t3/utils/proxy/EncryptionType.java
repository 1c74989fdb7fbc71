package t3.utils.proxy;

/**
 * How the traffic of a connection is encrypted.
 */
public enum EncryptionType {
    NONE("None"),
    SSL("SSL"),
    TLS("TLS");

    private final String text;

    EncryptionType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Reads the text of {@link #toString()}, ignoring case; unknown text gives NONE.
     */
    public static EncryptionType fromString(String value) {
        for (EncryptionType type : values()) {
            if (type.text.equalsIgnoreCase(value == null ? "" : value.trim())) {
                return type;
            }
        }
        return NONE;
    }
}
