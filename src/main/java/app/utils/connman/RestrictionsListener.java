package app.utils.connman;

/**
 * Interface for listeners that can attach themselves to an {@link ConnectionRestrictions} instance.
 */
public interface RestrictionsListener {
	/**
	 * @param restrictions
	 *            The restrictions that changed.
	 */
	void restrictionsChanged(ConnectionRestrictions restrictions);
}
