package app.utils.connman;

import org.pmw.tinylog.Logger;

/**
 * A base class to be used to load a connection item from it's marshalled XML representation.
 */
public abstract class ConnectionLoader {

	final ConnectionXmlConverter converter;
	protected int version;

	/**
	 * Constructor, saves values and attempts to convert version string to an
	 * integer representation of the version
	 * @param owner the converter that is using this loader
	 * @param versionString The version of the XML being loaded
	 */
	public ConnectionLoader(ConnectionXmlConverter owner, String versionString) {
		this.converter = owner;
		int parsedVersion = 0;
		// The dotted versions "1.0.0" and "1.0.1" would be rejected by parseInt, so they map to 0
		// without logging; other unparseable strings also become 0 but are logged, and a null
		// string throws NullPointerException.
		if (!versionString.equals("1.0.0") && !versionString.equals("1.0.1")) {
			try {
				parsedVersion = Integer.parseInt(versionString);
			} catch (NumberFormatException e) {
				Logger.error(e, "Failed to convert the file version to an Integer");
				parsedVersion = 0;
			}
		}
		this.version = parsedVersion;
	}

	/**
	 * Get the settings that have been parsed
	 * @return the settings object that has is being parsed
	 */
	public abstract AbstractConnectionNode getSettings();

	/**
	 * Do any work that has to be done after loading has completed/all values are found in the XML
	 */
	public void finishLoad() {
	}

}
