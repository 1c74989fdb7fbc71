/*
 * Holds the choices of the CSV export dialog for the writer: where the text goes, which fields,
 * and the delimiter, quote, record separator, control escaping and null handling. Every field is
 * final and set only by the constructor.
 */
package t3.export.dialog;

import java.util.List;

/**
 * What the CSV export dialog hands over: the target (clipboard or file), the fields and the CSV
 * format.
 */
public class ExportOptions {

    private final boolean clipboardSelected;
    private final String filePath;
    /**
     * An untyped list; the writer casts each entry to String and uses them as column names in this
     * order.
     */
    private final List fieldNames;
    private final char delimiter;
    /**
     * Besides quoting, this decides escaping: with '\0', the writer escapes the delimiter and
     * backslash with a backslash.
     */
    private final char quoteCharacter;
    private final String recordSeparator;
    private final boolean escapeControl;
    /**
     * When true, a missing value prints as an empty cell; otherwise it prints as "null".
     */
    private final boolean nullsAsEmpty;

    public ExportOptions(boolean clipboardSelected, String filePath, List fieldNames, char delimiter,
            char quoteCharacter, String recordSeparator, boolean escapeControl, boolean nullsAsEmpty) {
        this.clipboardSelected = clipboardSelected;
        this.filePath = filePath;
        this.fieldNames = fieldNames;
        this.delimiter = delimiter;
        this.quoteCharacter = quoteCharacter;
        this.recordSeparator = recordSeparator;
        this.escapeControl = escapeControl;
        this.nullsAsEmpty = nullsAsEmpty;
    }

    public boolean isClipboardSelected() {
        return clipboardSelected;
    }

    public String getFilePath() {
        return filePath;
    }

    public List getFieldNames() {
        return fieldNames;
    }

    public char getDelimiter() {
        return delimiter;
    }

    /** '\0' means no quote character. */
    public char getQuoteCharacter() {
        return quoteCharacter;
    }

    public String getRecordSeparator() {
        return recordSeparator;
    }

    public boolean isEscapeControl() {
        return escapeControl;
    }

    public boolean isNullsAsEmpty() {
        return nullsAsEmpty;
    }
}
