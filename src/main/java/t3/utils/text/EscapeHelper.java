package t3.utils.text;

/**
 * Makes names safe to show on one line: control characters become escape sequences
 * ({@code \n}, {@code \t}, {@code \r}, {@code \}{@code uXXXX}); other text is unchanged.
 */
public final class EscapeHelper {

    public static final EscapeHelper INSTANCE = new EscapeHelper();
    public static final EscapeHelper DEFAULT = INSTANCE;
    public static final EscapeHelper ESCAPER = INSTANCE;
    public static final EscapeHelper NAME_ESCAPER = INSTANCE;

    private EscapeHelper() {
    }

    /** @return the text with its control characters escaped; null stays null */
    public String escape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '\n':
                sb.append("\\n");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\r':
                sb.append("\\r");
                break;
            default:
                if (Character.isISOControl(c)) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
