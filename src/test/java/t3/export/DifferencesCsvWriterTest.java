/*
 * Runs a comparison between two queried collections that CompareFixtures fills on an in-process
 * MongoServer. It then writes the mismatched documents as CSV three ways: to a file with
 * semicolons and single quotes, to a file with no quote character, and to the SWT clipboard with a
 * reordered choice of columns. Key columns and status appear once, and each compared field is
 * split into a source and a target column.
 */
package t3.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection;
import compare.config.CollectionConfig;
import compare.config.CompareMode;
import compare.config.ComparisonConfig;
import compare.config.ComparisonReport;
import de.bwaldvogel.mongo.MongoServer;
import t3.compare.engine.CompareFixtures;
import t3.compare.engine.ComparisonRun;
import t3.compare.engine.results.ComparisonResult;
import t3.dataman.gui.AppSession;
import t3.export.dialog.ExportOptions;
import t3.stubs.MongoStandIn;

/** The differences of a run written as CSV in the chosen format, to a file and to the clipboard. */
class DifferencesCsvWriterTest {

    @Test
    void exportsDifferences(@TempDir Path dir) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        MongoServer server = MongoStandIn.start(port);
        try (MongoClient client = MongoClients.create("mongodb://localhost:" + port)) {
            CompareFixtures.fill(client.getDatabase("db"));
            Connection conn = CompareFixtures.connect(port, "local");
            // The source is filtered to ids 2, 3 and 7 and the target to ids 2 and 7, so id 3
            // exists only in the source.
            ComparisonConfig config = new ComparisonConfig(new CollectionConfig("db", "src", "{_id: {$in: [2, 3, 7]}}", "{}"),
                    new CollectionConfig("db", "tgt", "{_id: {$in: [2, 7]}}", "{}"), true, null, CompareMode.ALL_FIELDS, null, null);
            config.setTreatNullAsMissing(false);
            ComparisonReport report = ComparisonRun.run(config, conn, conn, () -> false, m -> { });
            List<ComparisonResult> differences = new ArrayList<>();
            report.getMismatchedDocs().forEach(o -> differences.add((ComparisonResult) o));
            List<String> keys = List.of("_id");
            // fieldNames lists the keys first, then status, then the data fields found across the
            // differences.
            assertEquals(List.of("_id", "status", "name", "note"), DifferencesCsvWriter.fieldNames(keys, differences));

            ExportOptions semicolons = new ExportOptions(false, dir.resolve("out/d.csv").toString(),
                    List.of("_id", "status", "name", "note"), ';', '\'', "\n", true, false);
            DifferencesCsvWriter.export(null, differences, keys, semicolons);
            // A value holding the separator is wrapped in the quote character, a tab is written as
            // backslash t, and an absent side shows as null.
            assertEquals("_id;status;name (source);name (target);note (source);note (target)\n"
                    + "2;different;changed;CHANGED;null;null\n"
                    + "3;source only;'src;Only\\tx';null;null;null\n"
                    + "7;different;null;null;null;null\n",
                    Files.readString(dir.resolve("out/d.csv")));

            // no quote (MySQL): a tab in a string is written as one backslash and t
            DifferencesCsvWriter.export(null, differences, keys,
                    new ExportOptions(false, dir.resolve("my.csv").toString(), List.of("_id", "name"), '\t', '\0', "\n", true, true));
            // Only the chosen columns are written. The row for id 3 keeps its semicolon unquoted,
            // and its missing target name becomes an empty cell after the last tab.
            assertEquals("3\tsrc;Only\\tx\t", Files.readAllLines(dir.resolve("my.csv")).get(2));

            Display display = Display.getDefault();
            // Only the first difference is exported. Columns follow the order given, and lines end
            // in CRLF.
            DifferencesCsvWriter.export(display, differences.subList(0, 1), keys,
                    new ExportOptions(true, "", List.of("name", "_id"), ',', '"', "\r\n", true, true));
            Clipboard clipboard = new Clipboard(display);
            assertEquals("name (source),name (target),_id\r\nchanged,CHANGED,2\r\n",
                    clipboard.getContents(TextTransfer.getInstance()));
            clipboard.dispose();
        } finally {
            AppSession.get().getShell().dispose();
            server.shutdownNow();
        }
    }
}
