package app.utils.connman;

import java.util.UUID;

/**
 * Interface of a method that looks up a connection by its UUID.
 */
@FunctionalInterface
public interface ConnectionLookup {
	/**
	 * Returns the connection that has the given UUID.
	 */
	Connection findConnection(UUID id);
}
