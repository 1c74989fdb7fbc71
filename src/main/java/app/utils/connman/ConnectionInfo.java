package app.utils.connman;

/**
 * A connection as the comparison callbacks name it (the same concept as Connection).
 */
public interface ConnectionInfo {
}
