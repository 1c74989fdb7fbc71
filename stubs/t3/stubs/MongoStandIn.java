/*
 * Serves an in-memory MongoDB-compatible server on localhost, handling mapReduce itself by running
 * the map and reduce functions in Nashorn.
 */
package t3.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngine;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.ValueComparator;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * Stand-in for a MongoDB server: the in-memory server of mongo-java-server, listening on localhost,
 * which also answers the mapReduce command with inline output (map and reduce run in a JavaScript engine).
 * Usage: MongoStandIn [port] (default 27017). Runs until the process is stopped.
 */
public class MongoStandIn {

    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new MapReduceBackend());
        server.bind("localhost", port);
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        start(port);
        System.out.println("MongoDB stand-in listening on localhost:" + port);
        Thread.currentThread().join();
    }

    /** The memory backend with the mapReduce command for {@code out: {inline: 1}}; other commands as before. */
    static class MapReduceBackend extends MemoryBackend {

        private static final String FUNCTIONS = "function emit(key, value) { emitted.accept(key, value); }\n"
                + "Array.sum = function (values) { var sum = 0; for (var i = 0; i < values.length; i++) sum += values[i]; return sum; };\n"
                + "function reduceValues(reduce, key, values) { return reduce(key, Java.from(values)); }";

        @Override
        public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
            Object out = query.get("out");
            // Only inline output is handled here; real MongoDB can also write mapReduce results to
            // a collection.
            if (!command.equalsIgnoreCase("mapReduce") || !(out instanceof Document && ((Document) out).containsKey("inline"))) {
                return super.handleCommand(channel, databaseName, command, query);
            }
            MongoCollection<?> collection = resolveDatabase(databaseName).resolveCollection((String) query.get(command), false);
            Map<Object, List<Object>> groups = new TreeMap<>(ValueComparator.asc());
            NashornScriptEngine engine = (NashornScriptEngine) new NashornScriptEngineFactory().getScriptEngine();
            engine.put("emitted", (BiConsumer<Object, Object>) (key, value) ->
                    groups.computeIfAbsent(toBson(key), k -> new ArrayList<>()).add(value));
            List<Document> results = new ArrayList<>();
            try {
                engine.eval(FUNCTIONS);
                ScriptObjectMirror map = (ScriptObjectMirror) engine.eval("(" + ((BsonJavaScript) query.get("map")).getCode() + ")");
                Object reduce = engine.eval("(" + ((BsonJavaScript) query.get("reduce")).getCode() + ")");
                // Every document is mapped. The query, sort, limit, finalize and scope options
                // that real MongoDB honours are ignored here.
                if (collection != null) {
                    for (Document document : collection.queryAll()) {
                        map.call(document);
                    }
                }
                for (Map.Entry<Object, List<Object>> group : groups.entrySet()) {
                    List<Object> values = group.getValue();
                    Object value = values.size() == 1 ? values.get(0) : engine.invokeFunction("reduceValues", reduce, group.getKey(), values);
                    results.add(new Document("_id", group.getKey()).append("value", toBson(value)));
                }
            } catch (ScriptException | NoSuchMethodException | RuntimeException e) {
                throw new MongoServerError(139, "JSInterpreterFailure", e.getMessage());
            }
            return new Document("results", results).append("ok", 1.0);
        }

        /** Turns what a script gives (a string, number, object or array) into a value that the server stores. */
        private static Object toBson(Object value) {
            if (value instanceof ScriptObjectMirror) {
                ScriptObjectMirror mirror = (ScriptObjectMirror) value;
                if (mirror.isArray()) {
                    List<Object> list = new ArrayList<>();
                    mirror.values().forEach(element -> list.add(toBson(element)));
                    return list;
                }
                Document document = new Document();
                mirror.forEach((key, element) -> document.put(key, toBson(element)));
                return document;
            }
            return value instanceof CharSequence ? value.toString() : value;
        }
    }
}
