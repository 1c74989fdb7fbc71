package t3.common.lic;

/**
 * The state of a licence; only VALID lets the program run unrestricted.
 */
public enum LicenseStatus {
    VALID("Valid"),
    EXPIRED("Expired"),
    DISABLED("Disabled"),
    NONE("No license");

    private final String title;

    LicenseStatus(String title) {
        this.title = title;
    }

    public boolean isValid() {
        return this == VALID;
    }

    public boolean isExpired() {
        return this == EXPIRED;
    }

    public boolean isDisabled() {
        return this == DISABLED;
    }

    public String getTitle() {
        return title;
    }
}
