/*
 * Loads the source and target documents of a pair from the open MongoDB connections and compares
 * them field by field under a ComparisonConfig. loadPair fetches each side by its key, limited by
 * that side's filter query and projection, and then rebuilds both keys from the loaded documents.
 * comparePair walks both documents together through compareMaps and compareValues, collecting the
 * dotted paths it compared and the paths that differ. Which fields count depends on the compare
 * mode, checked through inScope and matchesSelfOrAncestor.
 */
package compare.config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import app.utils.connman.Connection;
import app.utils.connman.ServerConnection;
import t3.compare.engine.pairs.DocPair;
import t3.compare.engine.results.ComparisonResult;
import t3.compare.engine.results.ComparisonResult.Status;
import t3.compare.engine.results.LoadedDocPair;
import t3.dataman.gui.AppSession;
import t3.utils.documents.compare.DocumentEquality;

/**
 * Loads the two documents of a pair by their keys and compares them field by field under the
 * rules of a ComparisonConfig (compare mode, numbers equal, float tolerance, null as missing).
 */
public class DocumentComparer {

    private final ComparisonConfig config;

    public DocumentComparer(ComparisonConfig config) {
        this.config = config;
    }

    /**
     * The key of a document on the effective match fields: the value itself for one field, a
     * document of path to value for several. Null when a match field is missing.
     */
    public static Object keyOf(Document doc, FieldMatchList matchFields) {
        if (doc == null) {
            return null;
        }
        // One match field keys by the bare value, so {_id: 7} gives 7. Several fields give a
        // sub-document: {a: 1, b: 2} keyed on a and b gives {a: 1, b: 2}.
        if (matchFields.size() == 1) {
            return valueAt(doc, matchFields.get(0).fieldName);
        }
        Document key = new Document();
        for (FieldMatch fm : matchFields) {
            Object value = valueAt(doc, fm.fieldName);
            // Any missing field makes the whole key null, so no partial key is ever built.
            if (value == null) {
                return null;
            }
            key.append(fm.fieldName, value);
        }
        return key;
    }

    /**
     * The value at a dot-separated path (list elements by index), or null if absent.
     */
    public static Object valueAt(Document doc, String path) {
        Object current = doc;
        // The -1 limit keeps empty segments, so "a." looks up the key "" under a instead of
        // stopping at a.
        for (String segment : path.split("\\.", -1)) {
            if (current instanceof Map) {
                current = ((Map) current).get(segment);
            } else if (current instanceof List && segment.matches("\\d+")) {
                List list = (List) current;
                int index = Integer.parseInt(segment);
                current = index < list.size() ? list.get(index) : null;
            } else {
                return null;
            }
        }
        return current;
    }

    public LoadedDocPair loadPair(DocPair pair, Connection sourceConnection, Connection targetConnection) {
        Document source = load(sourceConnection, config.getSourceConfig(), pair.getSourceKey());
        Document target = load(targetConnection, config.getTargetConfig(), pair.getTargetKey());
        FieldMatchList matchFields = config.getEffectiveMatchFields();
        // Keys come from the loaded documents, not from the pair, so a side that did not load gets
        // a null key.
        return new LoadedDocPair(keyOf(source, matchFields), keyOf(target, matchFields), source, target);
    }

    private Document load(Connection connection, CollectionConfig collection, Object key) {
        // A pair absent on this side carries no key; returning null makes comparePair give a
        // one-sided status.
        if (key == null) {
            return null;
        }
        MongoCollection<Document> coll = collection(connection, collection);
        FieldMatchList matchFields = config.getEffectiveMatchFields();
        List<Bson> filters = new ArrayList<>();
        // The side's filter query is always combined with the key equality, so a document outside
        // the configured subset is not loaded even when its key matches.
        filters.add(parse(collection.getFilterQuery()));
        if (matchFields.size() == 1) {
            filters.add(Filters.eq(matchFields.get(0).fieldName, key));
        } else {
            // A multi-field key is the document that keyOf built, so each of its path/value
            // entries becomes one equality.
            for (Map.Entry<String, Object> e : ((Document) key).entrySet()) {
                filters.add(Filters.eq(e.getKey(), e.getValue()));
            }
        }
        Document projection = parse(collection.getProjectionFields());
        // A projection counts as exclusion only when every value is false or zero, so {name: 1,
        // _id: 0} is treated as inclusion.
        if (!projection.isEmpty() && !projection.values().stream().allMatch(v -> isExclusion(v))) {
            // An inclusion projection keeps the match fields, so the loaded key can be read back.
            for (FieldMatch fm : matchFields) {
                projection.putIfAbsent(fm.fieldName, 1);
            }
        } else {
            // For an empty or exclusion projection the match fields are removed from it, so the
            // key fields are never projected away.
            for (FieldMatch fm : matchFields) {
                projection.remove(fm.fieldName);
            }
        }
        // first() gives null when nothing matches, which also leads to a one-sided result.
        return coll.find(Filters.and(filters)).projection(projection).first();
    }

    /**
     * The collection that one side of a comparison names, read through the connection's client among
     * the open connections of the main window's navigator.
     */
    public static MongoCollection<Document> collection(Connection connection, CollectionConfig config) {
        AppSession app = AppSession.get();
        // Without a session there are no handles to check, and the exception below is thrown.
        for (Object handle : app == null ? List.of() : app.getNavigator().getConnections()) {
            // Handles are matched by identity with this Connection object, not by equals, and
            // closed handles are skipped.
            if (handle instanceof ServerConnection && ((ServerConnection) handle).getConnection() == connection
                    && !((ServerConnection) handle).isClosed()) {
                return ((ServerConnection) handle).getDatabase(config.getDatabaseName())
                        .getCollection(config.getCollectionName());
            }
        }
        throw new IllegalStateException("Connection is not open: " + connection);
    }

    private static boolean isExclusion(Object v) {
        // False or any numeric zero excludes, for example 0, 0L or 0.0.
        return Boolean.FALSE.equals(v) || (v instanceof Number && ((Number) v).doubleValue() == 0);
    }

    static Document parse(String json) {
        // A null or blank string gives an empty document, which as a filter matches everything and
        // as a projection keeps every field.
        return json == null || json.isBlank() ? new Document() : Document.parse(json);
    }

    /**
     * Compares the loaded documents of a pair. The fields compared follow the compare mode:
     * all, the given comparison fields only, or all but the config's ignored fields.
     */
    public ComparisonResult comparePair(LoadedDocPair loaded, DocPair pair, FieldMatchList comparisonFields) {
        List<String> differing = new ArrayList<>();
        Set<String> compared = new LinkedHashSet<>();
        Document source = loaded.getSourceDocument();
        Document target = loaded.getTargetDocument();
        Status status;
        // Fields are compared only when both documents are present. A missing source gives
        // TARGET_ONLY, whatever the target holds.
        if (source == null) {
            status = Status.TARGET_ONLY;
        } else if (target == null) {
            status = Status.SOURCE_ONLY;
        } else {
            compareMaps("", source, target, comparisonFields, differing, compared);
            status = differing.isEmpty() ? Status.EQUAL : Status.DIFFERENT;
        }
        return new ComparisonResult(loaded, status, differing, compared);
    }

    private void compareMaps(String prefix, Map a, Map b, FieldMatchList fields, List<String> differing, Set<String> compared) {
        // The union of both key sets in insertion order: source keys first, then keys that only
        // the target has, so a field found on one side alone is still visited.
        Set keys = new LinkedHashSet();
        if (a != null) {
            keys.addAll(a.keySet());
        }
        if (b != null) {
            keys.addAll(b.keySet());
        }
        for (Object key : keys) {
            // Builds dotted paths, so key "city" under prefix "address" gives "address.city".
            String path = prefix.isEmpty() ? String.valueOf(key) : prefix + "." + key;
            boolean hasA = a != null && a.containsKey(key);
            boolean hasB = b != null && b.containsKey(key);
            // Presence is passed separately from the value, so a stored null can be told apart
            // from an absent field.
            compareValues(path, hasA ? a.get(key) : null, hasA, hasB ? b.get(key) : null, hasB, fields, differing, compared);
        }
    }

    private void compareValues(String path, Object a, boolean hasA, Object b, boolean hasB, FieldMatchList fields,
            List<String> differing, Set<String> compared) {
        // When null counts as missing, {a: null} compared with {} treats a as absent on both
        // sides, and it is skipped.
        if (config.isTreatNullAsMissing()) {
            hasA = hasA && a != null;
            hasB = hasB && b != null;
        }
        if (!hasA && !hasB) {
            return;
        }
        // An ignored field, or any field under an ignored ancestor, is skipped outright, even when
        // it is a sub-document.
        if (config.getCompareMode() == CompareMode.ALL_FIELDS_EXCEPT && matchesSelfOrAncestor(config.getIgnoredFields(), path)) {
            return;
        }
        boolean mapA = hasA && a instanceof Map;
        boolean mapB = hasB && b instanceof Map;
        boolean inScope = inScope(path, fields);
        if (mapA && mapB || !inScope && (mapA || mapB)) {
            // Two sub-documents, or a sub-document outside the compared fields (whose inner
            // fields may be compared): the comparison goes on field by field.
            compareMaps(path, mapA ? (Map) a : null, mapB ? (Map) b : null, fields, differing, compared);
            return;
        }
        if (!inScope) {
            return;
        }
        // Reached for in-scope leaves, and for an in-scope sub-document set against a scalar or an
        // absent field, which is then compared as one value.
        compared.add(path);
        // A field present on one side only always differs; otherwise DocumentEquality decides,
        // with the config passed in.
        if (hasA != hasB || !DocumentEquality.valuesEqual(a, b, config)) {
            differing.add(path);
        }
    }

    private boolean inScope(String path, FieldMatchList fields) {
        switch (config.getCompareMode()) {
            case SPECIFIC_FIELDS:
                // A path is in scope when it or one of its ancestors is listed, so listing
                // "address" compares "address.city".
                return matchesSelfOrAncestor(fields, path);
            case ALL_FIELDS_EXCEPT:
                return !matchesSelfOrAncestor(config.getIgnoredFields(), path);
            default:
                // ALL_FIELDS puts every path in scope.
                return true;
        }
    }

    private static boolean matchesSelfOrAncestor(FieldMatchList fields, String path) {
        // An empty or null list matches nothing, so SPECIFIC_FIELDS with no fields compares
        // nothing and ALL_FIELDS_EXCEPT with none ignores nothing.
        if (fields == null || fields.isEmpty()) {
            return false;
        }
        // Checks each prefix at a dot before the full path, so "a.b.c" tries "a", then "a.b", then
        // "a.b.c".
        int dot = path.indexOf('.');
        while (dot >= 0) {
            if (fields.matchesPath(path.substring(0, dot))) {
                return true;
            }
            dot = path.indexOf('.', dot + 1);
        }
        return fields.matchesPath(path);
    }
}
