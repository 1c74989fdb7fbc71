package t3.dataman.mongodb.app;

import java.util.function.Consumer;
import java.util.function.Function;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.ServerConnection;
import t3.dataman.gui.index2.IndexSpec;
import t3.utils.convert.DocumentValues;

/**
 * The MongoDB work that the main window runs for its tabs: building (and re-building) an index.
 */
public class MongoAppService {

    /**
     * Builds the index of {@code spec} on the collection in the background; when re-creating, the
     * index {@code originalName} is dropped first. The callbacks run on the UI thread.
     */
    public void buildIndex(ServerConnection connection, String database, String collection, IndexSpec spec,
            boolean recreate, String originalName, Function<String, ?> onSuccess, Consumer<Throwable> onFailure) {
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        Document keys;
        IndexOptions options;
        try {
            // taken now, on the UI thread, because the tab goes on editing the live spec
            keys = DocumentValues.toBson(spec.getKeys());
            options = spec.toIndexOptions();
        } catch (Exception e) {
            display.asyncExec(() -> onFailure.accept(e));
            return;
        }
        Thread worker = new Thread(() -> {
            try {
                MongoCollection<Document> target = connection.getDatabase(database).getCollection(collection);
                String name = buildIndex(target, keys, options, recreate, originalName);
                runOnUi(display, () -> onSuccess.apply(name));
            } catch (RuntimeException e) {
                runOnUi(display, () -> onFailure.accept(e));
            }
        }, "Build index " + database + "." + collection);
        worker.setDaemon(true);
        worker.start();
    }

    static String buildIndex(MongoCollection<Document> collection, Document keys, IndexOptions options,
            boolean recreate, String originalName) {
        if (recreate && originalName != null && !originalName.isEmpty()) {
            collection.dropIndex(originalName);
        }
        return collection.createIndex(keys, options);
    }

    private static void runOnUi(Display display, Runnable action) {
        if (!display.isDisposed()) {
            display.asyncExec(action);
        }
    }
}
