/*
 * Connection source that always returns an empty list; ConnectionSource.EMPTY is built from it.
 */
package app.utils.connman;

import java.util.Collections;
import java.util.List;

class EmptyConnectionSource implements ConnectionSource {
	@Override
	public List getConnections() {
		return Collections.emptyList();
	}
	
	@Override
	public String getSourceName() {
		return "";
	}
}
