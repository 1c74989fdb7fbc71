package t3.utils.schema;

import t3.utils.document.Document2;

/**
 * Receives the schema found by a {@link SchemaScanner}; may be called from a background thread.
 */
public interface SchemaScanListener {

    /**
     * @param schema one node per field path: its type and, as value, how many sampled documents hold it
     * @param isFinished true for the last delivery of a scan
     */
    void schemaScanDone(Document2 schema, boolean isFinished);
}
