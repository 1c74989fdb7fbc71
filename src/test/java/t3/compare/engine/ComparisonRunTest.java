/*
 * Runs ComparisonRun end to end against an in-process MongoDB server on a free port.
 * CompareFixtures fills the server, and two named connections in the main window's navigator reach
 * it. Each test takes config, changes settings, runs it through run, and reduces the report with
 * differences to a sorted map. That map goes from key to differing field names, or to the status
 * text for unpaired documents. The server, client and window are shared by all tests and torn down
 * once in stop.
 */
package t3.compare.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection;
import compare.config.CollectionConfig;
import compare.config.CompareMode;
import compare.config.ComparisonConfig;
import compare.config.ComparisonReport;
import compare.config.FieldMatch;
import compare.config.FieldMatchList;
import compare.config.MatchType;
import de.bwaldvogel.mongo.MongoServer;
import t3.compare.engine.results.ComparisonResult;
import t3.dataman.gui.AppSession;
import t3.stubs.MongoStandIn;

/** Runs on the MongoDB stand-in with each match and field mode and the options. */
class ComparisonRunTest {

    static MongoServer server;
    static MongoClient client;
    static Connection source;
    static Connection target;

    @BeforeAll
    static void fill() throws Exception {
        int port;
        // Binding port 0 and then closing the socket picks a free port for the server.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = MongoStandIn.start(port);
        client = MongoClients.create("mongodb://localhost:" + port);
        CompareFixtures.fill(client.getDatabase("db"));
        source = CompareFixtures.connect(port, "source");
        target = CompareFixtures.connect(port, "target");
    }

    @AfterAll
    static void stop() {
        client.close();
        // Disposes the main window that CompareFixtures.connect created.
        AppSession.get().getShell().dispose();
        server.shutdownNow();
    }

    static ComparisonConfig config() {
        // Both sides use empty filters and projections on db.src and db.tgt in ALL_FIELDS mode,
        // and tests adjust the result with setters before running.
        return new ComparisonConfig(new CollectionConfig("db", "src", "{}", "{}"),
                new CollectionConfig("db", "tgt", "{}", "{}"), true, null, CompareMode.ALL_FIELDS, null, null);
    }

    static FieldMatchList fields(String... names) {
        FieldMatchList list = new FieldMatchList();
        for (String n : names) {
            list.add(new FieldMatch(n, MatchType.ABSOLUTE_PATH));
        }
        return list;
    }

    /** Differing fields by key, for the pairs found on both sides. */
    static Map<String, List<String>> differences(ComparisonReport report) {
        Map<String, List<String>> out = new TreeMap<>();
        for (Object o : report.getMismatchedDocs()) {
            ComparisonResult r = (ComparisonResult) o;
            // A DIFFERENT pair maps to its field names, and any other status maps to its text,
            // such as "source only", so one map covers both. String.valueOf turns _id 2 into the
            // key "2".
            out.put(String.valueOf(r.getKey()), r.getStatus() == ComparisonResult.Status.DIFFERENT
                    ? r.getDifferingFields() : List.of(r.getStatus().toString()));
        }
        return out;
    }

    static ComparisonReport run(ComparisonConfig config) {
        List<String> log = new ArrayList<>();
        // The cancel check never asks to stop, and progress messages are collected so that an
        // incomplete run's failure shows them next to the errors.
        ComparisonReport report = ComparisonRun.run(config, source, target, () -> false, log::add);
        assertTrue(report.isComplete(), log + " " + report.getErrors());
        return report;
    }

    @Test
    void matchOnIdAllFields() {
        ComparisonConfig config = config();
        config.setBatchSize(2);
        ComparisonReport report = run(config);
        // The five pairs are ids 1, 2, 5, 6 and 7; id 7 is missing from the differences, so by
        // default its null note equals the absent one. Ids 3 and 8 are source only, and 4 and 80
        // are target only.
        assertEquals(5, report.getMatchCount());
        assertEquals(2, report.getSourceCount());
        assertEquals(2, report.getTargetCount());
        assertEquals(5, report.getBatches().size());
        assertEquals(Map.of("2", List.of("name"), "5", List.of("count"), "6", List.of("price"),
                "3", List.of("source only"), "8", List.of("source only"),
                "4", List.of("target only"), "80", List.of("target only")), differences(report));
    }

    @Test
    void optionsChangeTheResult() {
        ComparisonConfig config = config();
        // numbersEqual makes int 7 equal long 7, and the 1e-6 tolerance covers the 1e-7 price gap,
        // so ids 5 and 6 drop out. With nulls no longer treated as missing, id 7's note now
        // differs.
        config.setNumbersEqual(true);
        config.setCompareFloatsWithTolerance(true);
        config.setFloatTolerance(1e-6);
        config.setTreatNullAsMissing(false);
        Map<String, List<String>> diff = differences(run(config));
        assertEquals(List.of("name"), diff.get("2"));
        assertEquals(List.of("note"), diff.get("7"));
        assertEquals(false, diff.containsKey("5") || diff.containsKey("6"));
    }

    @Test
    void fieldModes() {
        ComparisonConfig config = config();
        // Comparing only name leaves id 2, and ignoring name and price leaves only id 5's int
        // against long count.
        config.setCompareMode(CompareMode.SPECIFIC_FIELDS);
        config.setComparisonFields(fields("name"));
        assertEquals(List.of("2"), keysOfDifferent(run(config)));

        config.setCompareMode(CompareMode.ALL_FIELDS_EXCEPT);
        config.setIgnoredFields(fields("name", "price"));
        assertEquals(List.of("5"), keysOfDifferent(run(config)));
    }

    @Test
    void matchOnFields() {
        ComparisonConfig config = config();
        // Matching on code pairs c8 even though its ids differ, so _id itself is reported as
        // differing. This gives six pairs, with c3 source only and c4 target only.
        config.setMatchOnId(false);
        config.setMatchFields(fields("code"));
        ComparisonReport report = run(config);
        assertEquals(Arrays.asList(6L, 1L, 1L), Arrays.asList(report.getMatchCount(), report.getSourceCount(), report.getTargetCount()));
        assertEquals(List.of("_id", "nested.b"), differences(report).get("c8"));
        assertEquals(List.of("c2", "c5", "c6", "c8"), keysOfDifferent(report));
    }

    @Test
    void anErrorKeepsTheDifferencesOfTheBatchesBeforeIt() {
        ComparisonConfig config = config();
        config.setBatchSize(2);
        ComparisonReport report = ComparisonRun.run(config, source, target, () -> false, m -> {
            // Throwing from the progress callback at the "Compared 4" message fails the run
            // partway through. The message becomes the report's only error and the run is
            // incomplete, yet differences found before it, such as id 2's, are kept.
            if (m.startsWith("Compared 4")) {
                throw new IllegalStateException("Interrupted waiting for lock");
            }
        });
        assertEquals(List.of("Interrupted waiting for lock"), report.getErrors());
        assertEquals(false, report.isComplete());
        assertEquals(List.of("name"), differences(report).get("2"));
    }

    /**
     * Drops unpaired entries, whose status text ends in " only", and keeps the TreeMap's sorted
     * key order.
     */
    static List<String> keysOfDifferent(ComparisonReport report) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : differences(report).entrySet()) {
            if (!e.getValue().get(0).endsWith(" only")) {
                keys.add(e.getKey());
            }
        }
        return keys;
    }
}
