/*
 * A static runner for one comparison. readKeys streams each side's filtered documents projected to
 * the match fields and keys them by their canonical text, in read order. run() pairs the keys:
 * each source key with its target, or alone, and then every target-only key. DocPairRetriever
 * compares the pairs batch by batch, checking for cancel before each batch. Counts, compared
 * fields, mismatches and errors are collected into the ComparisonReport, which is returned even
 * after a runtime error or a cancel.
 */
package t3.compare.engine;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.Decimal128;

import com.mongodb.client.model.Projections;

import app.utils.connman.Connection;
import compare.config.CollectionConfig;
import compare.config.ComparisonConfig;
import compare.config.ComparisonReport;
import compare.config.DocPairRetriever;
import compare.config.DocumentComparer;
import compare.config.FieldMatch;
import compare.config.FieldMatchList;
import t3.compare.engine.pairs.DocPair;
import t3.compare.engine.results.ComparisonResult;

/**
 * Runs one comparison: pairs the source and target documents on the effective match fields
 * (source only, target only, both), compares the pairs in batches and fills a ComparisonReport.
 */
public final class ComparisonRun {

    /**
     * Not instantiable, since only the static methods are used.
     */
    private ComparisonRun() {
    }

    /**
     * Runs on the calling thread. cancelled is polled before each batch, and log receives progress
     * lines.
     */
    public static ComparisonReport run(ComparisonConfig config, Connection source, Connection target,
            BooleanSupplier cancelled, Consumer<String> log) {
        // The report gets empty error, mismatch and field collections up front, so it is usable
        // whatever step fails.
        ComparisonReport report = new ComparisonReport(config);
        report.setStartTime(Instant.now());
        List<String> errors = new ArrayList<>();
        report.setErrors(errors);
        // Only the field names become key fields, so the same name in two matches appears once.
        FieldMatchList matchFields = config.getEffectiveMatchFields();
        Set<String> keyFields = new LinkedHashSet<>();
        for (FieldMatch fm : matchFields) {
            keyFields.add(fm.fieldName);
        }
        report.setKeyFields(keyFields);
        report.setMismatchedDocs(new ArrayList());
        report.setMatchedFields(new LinkedHashSet());
        List mismatched = new ArrayList();
        Set<String> compared = new LinkedHashSet<>();
        try {
            Map<String, Object> sourceKeys = readKeys(source, config.getSourceConfig(), config, "source", errors);
            Map<String, Object> targetKeys = readKeys(target, config.getTargetConfig(), config, "target", errors);
            List<DocPair> pairs = new ArrayList<>();
            long sourceOnly = 0;
            long matched = 0;
            // Sides with source keys {A, B} and target keys {B, C} give the pairs (A, none), (B,
            // B) and (none, C). That is one source only, one matched and one target only, for
            // three pairs in all.
            for (Map.Entry<String, Object> e : sourceKeys.entrySet()) {
                Object targetKey = targetKeys.get(e.getKey());
                // The DocPair holds the key values read from the documents, not the canonical
                // text. targetKey is null when the target has no such key.
                pairs.add(new DocPair(e.getValue(), targetKey));
                if (targetKey == null) {
                    sourceOnly++;
                } else {
                    matched++;
                }
            }
            long targetOnly = 0;
            for (Map.Entry<String, Object> e : targetKeys.entrySet()) {
                if (!sourceKeys.containsKey(e.getKey())) {
                    pairs.add(new DocPair(null, e.getValue()));
                    targetOnly++;
                }
            }
            report.setSourceCount(sourceOnly);
            report.setTargetCount(targetOnly);
            report.setMatchCount(matched);
            // The total is the number of pairs, not the sum of both sides' document counts,
            // because a matched pair counts once.
            report.setTotalDocs(pairs.size());
            log.accept("Paired " + pairs.size() + " documents: " + matched + " matched, " + sourceOnly
                    + " source only, " + targetOnly + " target only");

            DocPairRetriever retriever = new DocPairRetriever(pairs, source, target, config.getComparisonFields(), config);
            // A batch size of zero or less falls back to ComparisonConfig.dE.
            int batchSize = config.getBatchSize() > 0 ? config.getBatchSize() : ComparisonConfig.dE;
            long processed = 0;
            for (int start = 0; start < pairs.size(); start += batchSize) {
                if (cancelled.getAsBoolean()) {
                    retriever.interrupt();
                    break;
                }
                List batch = retriever.retrieve(start, batchSize);
                report.getBatches().add(batch);
                // With 250 pairs and a batch size of 100, processed goes to 100, then 200, then
                // 250.
                processed = Math.min(start + batchSize, pairs.size());
                for (Object o : batch) {
                    ComparisonResult result = (ComparisonResult) o;
                    compared.addAll(result.getComparedFields());
                    // Every status other than EQUAL, including one-side-only pairs, counts as a
                    // mismatch.
                    if (result.getStatus() != ComparisonResult.Status.EQUAL) {
                        mismatched.add(result);
                    }
                }
                report.setProcessedDocs(processed);
                log.accept("Compared " + processed + " of " + pairs.size());
            }
            // The run is complete only when every pair was compared and no cancel arrived. With no
            // pairs it is complete unless cancelled.
            report.setComplete(processed == pairs.size() && !cancelled.getAsBoolean());
        } catch (RuntimeException ex) {
            // Exceptions without a message are recorded by their toString instead. Checked
            // exceptions are not caught here.
            errors.add(ex.getMessage() != null ? ex.getMessage() : ex.toString());
            log.accept("Error: " + ex.getMessage());
        }
        // The batches compared before an error or a cancel keep their differences.
        report.setMismatchedDocs(mismatched);
        // Holds the field names that any compared pair reported comparing.
        report.setMatchedFields(compared);
        report.setEndTime(Instant.now());
        return report;
    }

    /** The keys of one side's documents (filter applied), by canonical form, in read order. */
    private static Map<String, Object> readKeys(Connection connection, CollectionConfig collection,
            ComparisonConfig config, String side, List<String> errors) {
        // Only the match fields are projected, so reading the keys fetches no other field.
        FieldMatchList matchFields = config.getEffectiveMatchFields();
        List<String> paths = new ArrayList<>();
        for (FieldMatch fm : matchFields) {
            paths.add(fm.fieldName);
        }
        Map<String, Object> keys = new LinkedHashMap<>();
        int withoutKey = 0;
        int duplicates = 0;
        // A null or blank filter matches every document.
        Document filter = collection.getFilterQuery() == null || collection.getFilterQuery().isBlank()
                ? new Document() : Document.parse(collection.getFilterQuery());
        for (Document doc : DocumentComparer.collection(connection, collection).find(filter)
                .projection(Projections.include(paths))) {
            // Documents whose key is null are counted and left out.
            Object key = DocumentComparer.keyOf(doc, matchFields);
            if (key == null) {
                withoutKey++;
            } else if (keys.putIfAbsent(canonical(key, config), key) != null) {
                duplicates++;
            }
        }
        // These counts go to the report's errors but do not stop the run.
        if (withoutKey > 0) {
            errors.add(withoutKey + " " + side + " documents lack the match fields and were left out");
        }
        if (duplicates > 0) {
            errors.add(duplicates + " " + side + " documents repeat the key of another and were left out");
        }
        return keys;
    }

    /**
     * A text that two keys share when they are equal under the config's rules (numbers of
     * different types are one key only with numbers equal; null fields count as missing).
     */
    static String canonical(Object value, ComparisonConfig config) {
        // Map entries are sorted by key, so {b:1, a:2} and {a:2, b:1} give the same text. With
        // null treated as missing, {a:1, b:null} equals {a:1}.
        if (value instanceof Map) {
            Map<String, String> sorted = new TreeMap<>();
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (e.getValue() != null || !config.isTreatNullAsMissing()) {
                    sorted.put(String.valueOf(e.getKey()), canonical(e.getValue(), config));
                }
            }
            return "{" + sorted + "}";
        }
        // Lists keep their element order, so [1, 2] and [2, 1] differ.
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object o : (List) value) {
                items.add(canonical(o, config));
            }
            return "[" + items + "]";
        }
        // Byte arrays compare by content rather than by identity.
        if (value instanceof byte[]) {
            return "bytes:" + Arrays.toString((byte[]) value);
        }
        // With numbers equal, an Integer 5, a Long 5 and a Double 5.0 all give "number:5". Without
        // it they fall through to the class-prefixed text, for example "java.lang.Integer:5".
        if ((value instanceof Number || value instanceof Decimal128) && config.isNumbersEqual()) {
            try {
                // A Double or Float is converted through its exact double value, so 0.5 gives
                // "number:0.5".
                BigDecimal d = value instanceof Decimal128 ? ((Decimal128) value).bigDecimalValue()
                        : value instanceof Double || value instanceof Float ? new BigDecimal(((Number) value).doubleValue())
                        : new BigDecimal(value.toString());
                return "number:" + d.stripTrailingZeros().toPlainString();
            } catch (RuntimeException ex) {
                // new BigDecimal throws for NaN and infinities, so a Double NaN gives
                // "number:NaN".
                return "number:" + value;
            }
        }
        // The class name keeps values of different types apart, and null becomes "null:null".
        return (value == null ? "null" : value.getClass().getName()) + ":" + value;
    }
}
