package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;

import de.bwaldvogel.mongo.MongoServer;
import t3.stubs.MongoStandIn;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;

class TransformDialogTest {

  static final String STEPS = "[\n"
      + " {type: 'ADD', targetCollectionInfo: {name: 'people_out'}, name: 'who', parentPath: '', fieldType: null,"
      + " sourcePath: 'name'},\n"
      + " {type: 'CHANGE_TYPE', targetCollectionInfo: {name: 'people_out'}, fieldPath: 'age',"
      + " targetType: 'NUMBER_INT', defaultValue: -1},\n"
      + " {type: 'EXTRACT_ARRAY', targetCollectionInfo: {name: 'people_out'}, foreignCollection: {name: 'tags'},"
      + " field: 'tags', foreignKeyInParent: false},\n"
      + " {type: 'INSERT_RELATIONSHIP', targetCollectionInfo: {name: 'people_out'}, fieldName: 'row',"
      + " relatedCollectionInfo: {name: 'tags'}, automaticIncremental: true}\n"
      + "]";

  MongoServer server;
  MongoClient client;
  MongoDatabase database;
  OperationManager operations = new OperationManager();

  @BeforeEach
  void startServer() throws Exception {
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    server = MongoStandIn.start(port);
    client = MongoClients.create("mongodb://localhost:" + port);
    database = client.getDatabase("crm");
    database.getCollection("people").insertMany(Arrays.asList(
        new Document("_id", 1).append("name", "ann").append("age", "31").append("tags", Arrays.asList("x", "y")),
        new Document("_id", 2).append("name", "bob").append("age", "old").append("tags", Arrays.asList("z"))));
  }

  @AfterEach
  void stopServer() {
    operations.shutdown();
    client.close();
    server.shutdownNow();
  }

  @Test
  void theStepsRunOverEachDocumentInTheBackgroundAndFillTheirTargets() throws Exception {
    Operation run = null;
    for (int again = 0; again < 2; again++) { // a second run gives the same documents
      run = TransformDialog.start(operations, database, "people", STEPS);
      for (int i = 0; i < 200 && !run.isFinished(); i++) {
        Thread.sleep(50);
      }
    }

    assertEquals(Operation.State.DONE, run.getState(), run.getStatusLog().toString());
    assertEquals(Arrays.asList(
        new Document("_id", 1).append("name", "ann").append("age", 31).append("who", "ann")
            .append("tags_foreignKey", 0).append("row", 0),
        new Document("_id", 2).append("name", "bob").append("age", -1).append("who", "bob")
            .append("tags_foreignKey", 1).append("row", 1)),
        database.getCollection("people_out").find().sort(Sorts.ascending("_id")).into(new ArrayList<>()));
    assertEquals(Arrays.asList(
        new Document("extractedValue", "x").append("tags_foreignKey", 0),
        new Document("extractedValue", "y").append("tags_foreignKey", 0),
        new Document("extractedValue", "z").append("tags_foreignKey", 1)),
        database.getCollection("tags").find().projection(Projections.excludeId()).into(new ArrayList<>()));
    List<String> log = run.getStatusLog();
    assertEquals("Step 3: Extracted tags to tags", log.get(2));
    assertTrue(log.contains("2: field age is of type String and could not be converted. Using fallback value."),
        log.toString());
    assertEquals("Transformed 2 documents of people", log.get(log.size() - 1));
  }

  @Test
  void aBadStepIsReportedBeforeTheRun() {
    IllegalArgumentException unwind = assertThrows(IllegalArgumentException.class,
        () -> TransformDialog.start(operations, database, "people",
            "[{type: 'UNWIND', targetCollectionInfo: {name: 'out'}}]"));
    assertEquals("Step 1: UNWIND cannot be run here", unwind.getMessage());
    IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
        () -> TransformDialog.start(operations, database, "people",
            "[{type: 'INSERT_RELATIONSHIP', targetCollectionInfo: {name: 'out'}, fieldName: 'row',"
                + " relatedCollectionInfo: {name: 'tags'}, automaticIncremental: true},"
                + " {type: 'CHANGE_TYPE', targetCollectionInfo: {name: 'out'}}]"));
    assertTrue(missing.getMessage().startsWith("Step 2 is not a valid step"), missing.getMessage());
    assertTrue(operations.getOperations().isEmpty());
  }
}
