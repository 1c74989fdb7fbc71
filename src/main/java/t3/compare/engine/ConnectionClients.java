package t3.compare.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection;
import compare.config.CollectionConfig;

/**
 * The MongoDB clients of the open connections that a comparison reads from, by connection.
 */
public final class ConnectionClients {

    private static final Map<Connection, MongoClient> CLIENTS = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());

    private ConnectionClients() {
    }

    /**
     * Makes the client of an open connection available to comparisons.
     */
    public static void register(Connection connection, MongoClient client) {
        CLIENTS.put(connection, client);
    }

    /** The open connections that a comparison can read from. */
    public static List<Connection> openConnections() {
        return new ArrayList<>(CLIENTS.keySet());
    }

    /** The client of an open connection, null when it is not open. */
    public static MongoClient client(Connection connection) {
        return CLIENTS.get(connection);
    }

    /**
     * The collection that one side of a comparison names, read through its connection's client.
     */
    public static MongoCollection<Document> collection(Connection connection, CollectionConfig config) {
        MongoClient client = CLIENTS.get(connection);
        if (client == null) {
            throw new IllegalStateException("Connection is not open: " + connection);
        }
        return client.getDatabase(config.getDatabaseName()).getCollection(config.getCollectionName());
    }
}
