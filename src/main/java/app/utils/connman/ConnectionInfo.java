package app.utils.connman;

/**
 * A MongoDB connection as the comparison code names it; {@link Connection} is the one class of it.
 */
public interface ConnectionInfo {
}
