package t3.utils.errors;

/**
 * JSON text that could not be read, with the place of the fault: offset from the start of the
 * text (from 0), and line and column (from 1).
 */
public class JsonParseException extends Exception {
    private final int offset;
    private final int line;
    private final int column;

    public JsonParseException(String message, int offset, int line, int column) {
        super(message);
        this.offset = offset;
        this.line = line;
        this.column = column;
    }

    public int getOffset() {
        return offset;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }
}
