package app.utils.connman;

import java.util.List;

/**
 * Represents a source of connections. 
 */
public interface ConnectionSource {
	/**
	 * Get a list of all connections from this source. This may include group connections as well.
	 * 
	 * @return a list of connections in this source
	 */
	List getConnections();
	
	/**
	 * Return this connection source's name. By default, returns the implementation's class name.  
	 * 
	 * @return a name for this connection source
	 */
	default String getSourceName() {
		return getClass().getName();	
	}
	
	/**
	 * Shared instance that returns no connections and an empty source name.
	 */
	ConnectionSource EMPTY = new EmptyConnectionSource(); 
}
