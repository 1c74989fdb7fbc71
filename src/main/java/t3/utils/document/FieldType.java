package t3.utils.document;

/**
 * The type of a document field. The constant names are what transform steps store, so
 * {@code toString()} stays the constant name; {@link #getDescription()} is the text shown to users.
 */
public enum FieldType {
    STRING("String"),
    NUMBER("Double"),
    NUMBER_INT("Int32"),
    NUMBER_LONG("Int64"),
    BOOLEAN("Boolean"),
    DATE("Date"),
    OBJECT_ID("ObjectId"),
    OBJECT("Object"),
    ARRAY("Array"),
    BINARY("Binary"),
    NULL("Null"),
    /** Any other server value (regular expression, timestamp, decimal, code, ...). */
    OTHER("Other"),
    /** Pseudo field standing for all text fields of a document (text index key "$**"). */
    ALL_TEXT_FIELDS("All Text Fields");

    private final String description;

    FieldType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The type of a server value: a Map is an object, a List an array, a leaf as DocumentValues types it.
     */
    public static FieldType of(Object value) {
        if (value instanceof java.util.Map)
            return OBJECT;
        if (value instanceof java.util.List)
            return ARRAY;
        return t3.utils.convert.DocumentValues.typeOf(value);
    }
}
