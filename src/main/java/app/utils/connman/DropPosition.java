package app.utils.connman;

/**
 * Defines the position of moved connections relative to the connection they are dropped at.
 */
public enum DropPosition {
	BEFORE,	
	ON,
	AFTER,
	/**
	 * AS_FIRST_CHILD places the item just before the destination's first child in the list.
	 */
	AS_FIRST_CHILD,
}
