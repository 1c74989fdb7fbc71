/*
 * Pairs each field delimiter character with the label shown for it; callers read the character
 * from getDelimiter and the label from getDescription.
 */
package t3.utils.export.formatoptions;

/**
 * The field delimiters offered by name in an export format.
 */
public enum Delimiter {
    COMMA(',', "Comma (,)"),
    SEMICOLON(';', "Semicolon (;)"),
    TAB('\t', "Tab"),
    PIPE('|', "Pipe (|)"),
    SPACE(' ', "Space");

    /**
     * The single character written between fields.
     */
    private final char delimiter;
    private final String description;

    Delimiter(char delimiter, String description) {
        this.delimiter = delimiter;
        this.description = description;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }
}
