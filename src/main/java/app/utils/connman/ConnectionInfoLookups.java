package app.utils.connman;

/**
 * Holds one process-wide default lookup. setDefault must run before getDefault, or getDefault
 * throws.
 */
public class ConnectionInfoLookups {
	private static ConnectionLookup defaultLookup;
	
	/**
	 * Gets the default lookup if it has been set using setDefault().
	 * @throws IllegalStateException if the default lookup has not been set
	 */
	public static ConnectionLookup getDefault() {
		if(defaultLookup == null) {
			throw new IllegalStateException("DefaultConnectionInfoLookup has not been set");
		}
		return defaultLookup;
	}
	
	public static void setDefault(ConnectionLookup lookup) {
		ConnectionInfoLookups.defaultLookup = lookup;
	}
}
