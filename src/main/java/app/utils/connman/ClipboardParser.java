package app.utils.connman;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.connman.errors.ConnectionException;

/**
 * Reads a MongoDB connection string found on the clipboard.
 */
final class ClipboardParser {

	private ClipboardParser() {
	}

	/**
	 * @return the connection and its group path; a null connection when the text holds no MongoDB URI
	 */
	static Pair<Connection, List<String>> parse(String text) {
		try {
			Pair parsed = DefaultConnectionManager.getInstance().parseUrl(text);
			if (parsed.getKey() instanceof Connection) {
				return new Pair<>((Connection) parsed.getKey(), (List<String>) parsed.getValue());
			}
		} catch (ConnectionException | RuntimeException e) {
			// not a connection string
		}
		return new Pair<>(null, null);
	}
}
