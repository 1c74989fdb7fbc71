package app.utils.connman;

import java.util.List;
import java.util.UUID;

/**
 * The settings of a node of the connection tree (a group or a connection) that the import and
 * restriction code work with.
 */
public interface ConnectionSettings {

	UUID getId();

	UUID getParentId();

	void setParentId(UUID parentId);

	String getName();

	void setName(String name);

	void setGroup(boolean group);

	/**
	 * Path of this node, its parents looked up in the given list, e.g. "a / b / c".
	 *
	 * @throws IllegalStateException when the parents form a cycle
	 */
	String getPathNameFrom(List connections) throws IllegalStateException;

	/**
	 * @return where a found connection came from; {@link ConnectionSource#EMPTY}, never null
	 */
	ConnectionSource getSourceType();
}
