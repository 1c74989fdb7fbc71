package app.utils.connman;

/**
 * Supplies the display text for an item of any type.
 */
public interface LabelProvider2 {
	String getLabel(Object item);
}
