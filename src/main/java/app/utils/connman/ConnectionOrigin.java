/*
 * Places a connection can be requested from, as passed to connect.
 */
package app.utils.connman;

public enum ConnectionOrigin {
	CONNECT,
	DIRECT_CONNECT,
	CONNECT_EDIT_TASK,
	TEST_CONNECTION,
	RECENT_CONNECTION_WELCOME_TAB,
	RECENT_CONNECTION,
	QUICK_CONNECT,	
}
