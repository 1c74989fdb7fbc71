package app.utils.connman;

/**
 * Supplies the name of the icon overlaid on an item's image; null for none.
 */
public interface OverlayIconProvider {
	String getOverlayIconName(Object item);
}
