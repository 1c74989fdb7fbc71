package t3.utils.export;

/**
 * Text formats that values can be written in.
 */
public enum ExportFormat {
    /** Plain JSON (numbers, strings, objects; server types in their relaxed JSON form), indented over several lines. */
    JSON_SIMPLE_MULTILINE
}
