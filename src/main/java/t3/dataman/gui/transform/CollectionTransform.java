package t3.dataman.gui.transform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bson.Document;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import t3.dataman.gui.operation.Operation;
import t3.utils.convert.DocumentValues;
import t3.utils.document.Document2;

/**
 * Runs transform steps over each document of a collection: the document and its working copy go through
 * the steps in order, and the documents of their results are inserted into their target collections.
 */
public final class CollectionTransform {

  private CollectionTransform() {
  }

  /**
   * The steps read from their map form, one after another. A step that has no map form (unwind) or that
   * cannot be read is refused, with its number, before anything runs.
   */
  public static List<Operation> readSteps(List maps) {
    List<Operation> steps = new ArrayList<>();
    for (Object map : maps) {
      String name = "Step " + (steps.size() + 1);
      Operation step;
      try {
        step = Operation.fromMap((Map) map);
        if (step != null) {
          step.getDescription();
        }
      } catch (RuntimeException e) {
        throw new IllegalArgumentException(name + " is not a valid step: " + e, e);
      }
      if (step == null) {
        throw new IllegalArgumentException(name + ": " + ((Map) map).get("type") + " cannot be run here");
      }
      steps.add(step);
    }
    if (steps.isEmpty()) {
      throw new IllegalArgumentException("There are no steps");
    }
    return steps;
  }

  /**
   * Runs the steps (reset first) over each document of the collection until cancelled says stop, and
   * inserts the results. A target collection (other than the source) is emptied before this run first
   * writes to it, so that a run again gives the same documents. Returns the number of source documents done.
   */
  public static int run(MongoDatabase database, String collection, List<Operation> steps, OperationLogger logger,
      BooleanSupplier cancelled) {
    for (int i = 0; i < steps.size(); i++) {
      steps.get(i).reset();
      logger.log("Step " + (i + 1) + ": " + steps.get(i).getDescription());
    }
    int done = 0;
    Set<String> emptied = new HashSet<>();
    try (MongoCursor<Document> cursor = database.getCollection(collection).find().iterator()) {
      while (!cancelled.getAsBoolean() && cursor.hasNext()) {
        Document2 source = DocumentValues.fromBson(cursor.next());
        Document2 document = source.copyDocument();
        Map<CollectionInfo, List<Document2>> output = new LinkedHashMap<>();
        for (Operation step : steps) {
          Map<CollectionInfo, List<Document2>> results = step.apply(document, source, logger).getResults();
          results.forEach((target, documents) -> {
            List<Document2> list = output.computeIfAbsent(target, k -> new ArrayList<>());
            documents.stream().filter(d -> list.stream().noneMatch(o -> o == d)).forEach(list::add);
          });
        }
        output.forEach((target, documents) -> {
          if (!target.getName().equals(collection) && emptied.add(target.getName())) {
            database.getCollection(target.getName()).deleteMany(new Document());
            logger.log("Emptied " + target.getName() + " for the results");
          }
          List<Document> inserts = new ArrayList<>();
          documents.forEach(d -> inserts.add(DocumentValues.toBson(d)));
          database.getCollection(target.getName()).insertMany(inserts);
        });
        done++;
      }
    }
    logger.log("Transformed " + done + " documents of " + collection);
    return done;
  }
}
