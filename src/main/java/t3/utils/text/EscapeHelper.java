package t3.utils.text;

import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;

/**
 * Escapes field names for display (smallest form needed by the comparison; the GUI helpers own it).
 */
public final class EscapeHelper {

    /** Shows line breaks and tabs of a name as \n, \r and \t. */
    public static final Escaper ESCAPER = Escapers.builder()
            .addEscape('\n', "\\n").addEscape('\r', "\\r").addEscape('\t', "\\t").build();

    private EscapeHelper() {
    }
}
