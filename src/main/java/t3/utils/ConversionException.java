package t3.utils;

/**
 * A value could not be converted into the form asked for (for example a collation document into a
 * driver {@code Collation}).
 */
public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
