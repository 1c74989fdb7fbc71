/*
 * Shared setup for the comparison engine tests. connect opens the main window if none exists yet
 * and registers a named connection to a local port in its navigator. fill writes the collections
 * src and tgt into a given database. Documents carry both _id and code, so tests can pair them
 * either way; the c8 pair has _id 8 and 80, so it pairs only when matching on code.
 */
package t3.compare.engine;

import java.util.Arrays;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection;
import app.utils.connman.ServerConnection;
import t3.dataman.gui.AppSession;
import t3.dataman.gui.AppWindowComponent;
import t3.utils.state.ParamMap;

/** Two collections with same, changed, source-only and target-only documents. */
public final class CompareFixtures {

    private CompareFixtures() {
    }

    /** A connection to the stand-in, opened in the main window's navigator as Connect does. */
    public static Connection connect(int port, String name) throws Exception {
        // The navigator belongs to the session's main window, so a window is created only when
        // there is none yet, and a second call reuses it.
        if (AppSession.get() == null) {
            new AppWindowComponent().createAppWindow(new ParamMap());
        }
        Connection connection = Connection.fromUri("mongodb://localhost:" + port);
        connection.setName(name);
        AppSession.get().getNavigator().addConnection(ServerConnection.open(connection));
        return connection;
    }

    public static void fill(MongoDatabase db) {
        // By _id: 1 is equal on both sides, 2 differs in name case, 3 is source only with a
        // semicolon and tab in its name, 5 holds an int against a long, 6 holds doubles 1e-7
        // apart, 7 has an explicit null note that the target lacks, and 8 differs in nested.b.
        db.getCollection("src").insertMany(Arrays.asList(
                new Document("_id", 1).append("code", "c1").append("name", "same").append("n", 5),
                new Document("_id", 2).append("code", "c2").append("name", "changed").append("qty", 3),
                new Document("_id", 3).append("code", "c3").append("name", "src;Only\tx"),
                new Document("_id", 5).append("code", "c5").append("count", 7),
                new Document("_id", 6).append("code", "c6").append("price", 1.0000001),
                new Document("_id", 7).append("code", "c7").append("note", null).append("x", 1),
                new Document("_id", 8).append("code", "c8").append("nested", new Document("a", 1).append("b", 2))));
        // Here _id 4 exists only on the target side, and the c8 document sits under _id 80.
        db.getCollection("tgt").insertMany(Arrays.asList(
                new Document("_id", 1).append("code", "c1").append("name", "same").append("n", 5),
                new Document("_id", 2).append("code", "c2").append("name", "CHANGED").append("qty", 3),
                new Document("_id", 4).append("code", "c4").append("name", "tgtOnly"),
                new Document("_id", 5).append("code", "c5").append("count", 7L),
                new Document("_id", 6).append("code", "c6").append("price", 1.0000002),
                new Document("_id", 7).append("code", "c7").append("x", 1),
                new Document("_id", 80).append("code", "c8").append("nested", new Document("a", 1).append("b", 3))));
    }
}
