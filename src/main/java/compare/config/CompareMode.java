package compare.config;

/**
 * Which fields of two paired documents are compared.
 */
public enum CompareMode {
    /** Every field. */
    ALL_FIELDS,
    /** Only the comparison fields. */
    SPECIFIC_FIELDS,
    /** Every field except the ignored fields. */
    ALL_FIELDS_EXCEPT;

    /**
     * Reads back what toString writes; null or an unknown name gives ALL_FIELDS.
     */
    public static CompareMode fromString(String name) {
        if (name != null) {
            for (CompareMode mode : values()) {
                if (mode.toString().equals(name)) {
                    return mode;
                }
            }
        }
        return ALL_FIELDS;
    }
}
