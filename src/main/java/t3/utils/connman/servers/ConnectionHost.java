/*
 * Holds one server address as a host and port pair, exposed through Endpoint and shown as
 * "host:port"; a null host is stored as an empty text.
 */
package t3.utils.connman.servers;

import t3.utils.endpoint.Endpoint;

/**
 * One server address (host and port) of a connection.
 */
public class ConnectionHost implements Endpoint {
    private String host;
    private int port;

    public ConnectionHost(String host, int port) {
        this.host = host == null ? "" : host;
        this.port = port;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
