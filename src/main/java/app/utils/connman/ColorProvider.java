package app.utils.connman;

import org.eclipse.swt.graphics.Color;

/**
 * Chooses the foreground colour of a tree element.
 */
public interface ColorProvider {
	/**
	 * @return the colour to draw the element with; the proposed one to keep it
	 */
	Color colorFor(Object element, Color proposedColor);
}
