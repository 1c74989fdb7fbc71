package app.utils.connman;

/**
 * A connection's settings (smallest form needed by the comparison; the connection model owns it).
 */
public abstract class Connection implements ConnectionInfo {
}
