package t3.utils.schema;

import app.utils.connman.ServerConnection;

/**
 * Finds the fields of a collection and their types from a sample of its documents.
 */
public interface SchemaScanner {

    void scan(ServerConnection connection, String database, String collection, int sampleSize,
            SchemaScanListener listener);
}
