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
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;

/**
 * The MongoDB work that the main window runs for its tabs: building (and re-building) an index.
 */
public class MongoAppService {

    private final OperationManager operations;

    /** Builds run on threads of their own. */
    public MongoAppService() {
        this(null);
    }

    /** Builds run as background operations of the manager (shown in the operations tab). */
    public MongoAppService(OperationManager operations) {
        this.operations = operations;
    }

    /**
     * Builds the index of {@code spec} on the collection in the background (an operation when there is a manager); when re-creating, the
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
        String target = database + "." + collection;
        Operation.Task task = op -> {
            try {
                if (op != null) {
                    op.log(recreate ? "Dropping index " + originalName + " of " + target : "Building index on " + target);
                }
                MongoCollection<Document> coll = connection.getDatabase(database).getCollection(collection);
                String name = buildIndex(coll, keys, options, recreate, originalName);
                if (op != null) {
                    op.log("Index " + name + " built");
                }
                runOnUi(display, () -> onSuccess.apply(name));
            } catch (RuntimeException e) {
                runOnUi(display, () -> onFailure.accept(e));
                throw e;
            }
        };
        if (operations != null) {
            operations.start(new Operation("Build index on " + target, task));
        } else {
            Thread worker = new Thread(() -> {
                try {
                    task.run(null);
                } catch (Exception e) {
                    // reported through onFailure
                }
            }, "Build index on " + target);
            worker.setDaemon(true);
            worker.start();
        }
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
