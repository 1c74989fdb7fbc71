package t3.utils.ssh;

/**
 * How an SSH tunnel authenticates: with a password or with a private key.
 */
public enum SshAuthMode {
    PASSWORD("Password"),
    PRIVATE_KEY("PrivateKey");

    private final String text;

    SshAuthMode(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Reads the text of {@link #toString()} or the constant name, ignoring case; unknown text gives PASSWORD.
     */
    public static SshAuthMode fromString(String value) {
        String v = value == null ? "" : value.trim();
        for (SshAuthMode mode : values()) {
            if (mode.text.equalsIgnoreCase(v) || mode.name().equalsIgnoreCase(v)) {
                return mode;
            }
        }
        return PASSWORD;
    }
}
