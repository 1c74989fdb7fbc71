package t3.utils.proxy;

/**
 * The kind of proxy a connection goes through.
 */
public enum ProxyProtocol {
    NONE("None"),
    HTTP("HTTP"),
    SOCKS5("SOCKS5");

    private final String text;

    ProxyProtocol(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Reads the text of {@link #toString()}, ignoring case; unknown text gives NONE.
     */
    public static ProxyProtocol fromString(String value) {
        for (ProxyProtocol protocol : values()) {
            if (protocol.text.equalsIgnoreCase(value == null ? "" : value.trim())) {
                return protocol;
            }
        }
        return NONE;
    }
}
