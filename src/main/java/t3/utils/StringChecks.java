package t3.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Null-safe checks and conversions of strings.
 */
public final class StringChecks {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);

    private StringChecks() {
    }

    /** @return true when the text is null, empty or only white space */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** @return true when the text is null, empty or only white space */
    public static boolean isBlankOrNull(String text) {
        return isBlank(text);
    }

    /** @return true when the text is null or empty */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** @return the text, or "" for null */
    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /** @return the value's text, or "" for null */
    public static String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * @return the text cut to at most {@code max} characters, the last being an ellipsis when cut;
     *         null stays null
     */
    public static String truncate(String text, int max) {
        return abbreviate(text, max, "\u2026");
    }

    /**
     * @return the text cut to at most {@code max} characters, ending with the marker when cut;
     *         null stays null
     */
    public static String abbreviate(String text, int max, String marker) {
        if (text == null || text.length() <= max) {
            return text;
        }
        if (max <= marker.length()) {
            return text.substring(0, Math.max(0, max));
        }
        return text.substring(0, max - marker.length()) + marker;
    }

    /** @return the date in the medium style of the default locale, or "" for null */
    public static String formatDate(LocalDate date) {
        return date == null ? "" : DATE_FORMAT.format(date);
    }
}
