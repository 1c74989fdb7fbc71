/*
 * Colours tree rows: any connection node the owner's license allows gets the highlight colour,
 * while other elements, and every element when no license is set, keep the proposed colour.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Color;

class ConnectionColorProvider
implements ColorProvider
{
	final Color highlightColor;
	final AbstractConnectionManager owner;

	ConnectionColorProvider(AbstractConnectionManager owner, Color highlightColor)
	{
		this.owner = owner;
		this.highlightColor = highlightColor;
	}

	@Override
	public Color colorFor(Object currentElement, Color proposedColor)
	{
		Color actualColor = proposedColor;
		if (currentElement instanceof AbstractConnectionNode) {
			AbstractConnectionNode item = (AbstractConnectionNode) currentElement;
			if (owner.license != null && owner.license.isAllowed(item)) {
				actualColor = highlightColor;
			}
		}
		return actualColor;
	}

}
