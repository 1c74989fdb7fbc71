package t3.utils.endpoint;

/**
 * Interface for a T3 Endpoint
 *
 */
public interface Endpoint {

	/**
	 * The hostname for the endpoint
	 * @return The hostname for the endpoint
	 */
	String getHost();

	/**
	 * The Port for the endpoint
	 * @return The Port for the endpoint
	 */
	int getPort();
}
