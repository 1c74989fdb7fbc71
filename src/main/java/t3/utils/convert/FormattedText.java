package t3.utils.convert;

/**
 * A value written as text.
 */
public class FormattedText {
    public final String text;

    public FormattedText(String text) {
        this.text = text;
    }
}
