package app.utils.connman;

/**
 * Represents a handle of open connection window
 */
public interface ConnectionWindowHandle extends AutoCloseable {
	/**
	 * Is the handle closed?
	 * @return true if closed
	 */
	boolean isClosed();
}
