/*
 * Pairs each line ending written between exported records with its label; WINDOWS_LF writes two
 * characters, carriage return then line feed, while UNIX_LF writes only the line feed.
 */
package t3.utils.export.formatoptions;

/**
 * The line endings that separate the records of an export.
 */
public enum RecordSeparator {
    WINDOWS_LF("\r\n", "Windows (CR LF)"),
    UNIX_LF("\n", "Unix (LF)");

    private final String separator;
    private final String description;

    RecordSeparator(String separator, String description) {
        this.separator = separator;
        this.description = description;
    }

    public String getSeparator() {
        return separator;
    }

    public String getDescription() {
        return description;
    }
}
