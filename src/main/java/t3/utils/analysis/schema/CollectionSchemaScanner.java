/*
 * Samples a collection's documents and turns them into a flat schema of field paths. scan opens
 * the collection from the given connection and runs analyse on a worker thread, then hands the
 * result to the listener; analyse can also be called directly on any documents. analyse walks each
 * document with collect, which tallies the value types seen under every dotted path and lists the
 * paths that document contains. From these tallies each path gets its most frequent type and the
 * number of sampled documents that hold it.
 */
package t3.utils.analysis.schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import app.utils.connman.ServerConnection;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;

/**
 * Reads a sample of a collection's documents in the background and reports every field path
 * (nested fields as "a.b"), its type (the most frequent one) and in how many sampled documents it occurs.
 */
public class CollectionSchemaScanner implements SchemaScanner {

    @Override
    public void scan(ServerConnection connection, String database, String collection, int sampleSize,
            SchemaScanListener listener) {
        // With no connection, database or collection, the listener is told at once, on the calling
        // thread, with an empty schema; otherwise it is called from the worker thread.
        if (connection == null || database == null || collection == null) {
            listener.schemaScanDone(new Document2(), true);
            return;
        }
        Thread worker = new Thread(() -> {
            Document2 schema;
            try {
                MongoCollection<Document> source = connection.getDatabase(database).getCollection(collection);
                // A sample size of zero or less is raised to one, since a limit of 0 would mean no
                // limit to the server.
                schema = analyse(source.find().limit(Math.max(sampleSize, 1)));
            } catch (RuntimeException e) {
                // Any runtime failure while reading gives an empty schema, so the listener is
                // still called.
                schema = new Document2();
            }
            listener.schemaScanDone(schema, true);
        }, "Schema scan " + database + "." + collection);
        // As a daemon thread, a scan still running does not keep the application alive at exit.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Builds the schema document of the given documents.
     */
    public static Document2 analyse(Iterable<Document> documents) {
        // Both maps keep insertion order, so the schema lists paths in the order they were first
        // seen across the sample.
        Map<String, Map<FieldType, Integer>> types = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Document document : documents) {
            // seen lists each path once per document, so counts holds a number of documents, not
            // of occurrences.
            List<String> seen = new ArrayList<>();
            collect("", document, types, seen);
            for (String path : seen) {
                counts.merge(path, 1, Integer::sum);
            }
        }
        Document2 schema = new Document2();
        for (Map.Entry<String, Map<FieldType, Integer>> entry : types.entrySet()) {
            // Every path in types has at least one tally, so get() always finds a maximum; on a
            // tie the type seen first wins. Example: "a" as a string in two documents and as an
            // int in one gives the string type with a count of 3.
            FieldType type = entry.getValue().entrySet().stream()
                    .max(Map.Entry.comparingByValue()).get().getKey();
            schema.add(new DocumentNode(entry.getKey(), type, counts.get(entry.getKey())));
        }
        return schema;
    }

    private static void collect(String prefix, Document document, Map<String, Map<FieldType, Integer>> types,
            List<String> seen) {
        for (Map.Entry<String, Object> field : document.entrySet()) {
            String path = prefix + field.getKey();
            // A path can occur twice in one document, as a literal key "a.b" and as field b nested
            // in a; it is still counted once for that document.
            if (!seen.contains(path)) {
                seen.add(path);
            }
            types.computeIfAbsent(path, k -> new LinkedHashMap<>()).merge(FieldType.of(field.getValue()), 1, Integer::sum);
            // Only embedded documents are descended, with the prefix extended by a dot; a field
            // holding an array gets one path and its elements are not walked.
            if (field.getValue() instanceof Document) {
                collect(path + ".", (Document) field.getValue(), types, seen);
            }
        }
    }
}
