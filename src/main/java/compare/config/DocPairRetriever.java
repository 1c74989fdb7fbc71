/*
 * Walks a list of document pairs, loads each pair's documents from the source and target
 * connections, compares them and returns the results in batches. retrieve picks a window of the
 * list. For each pair in it, compareNext loads both sides through a fresh DocumentComparer, checks
 * that the loaded keys still equal the pair's keys, and only then compares the given fields. A
 * pair whose keys differ yields null and is left out of the batch. The pair iterator is shared
 * state: retrieve replaces it, and hasNext and compareNext read it.
 */
package compare.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.compare.engine.pairs.DocPair;
import t3.compare.engine.results.ComparisonResult;
import t3.compare.engine.results.LoadedDocPair;
import app.utils.connman.Connection;
import t3.utils.documents.compare.DocumentEquality;

/**
 * Class to retrieve document pairs in batches
 */
public class DocPairRetriever {
    /**
     * Volatile so that a call to interrupt from another thread is seen by a running retrieve loop;
     * nothing resets it, so once it is set each later retrieve returns an empty list.
     */
    protected volatile boolean interrupted = false;

    private final Connection sourceConnection;
    private final Connection targetConnection;
    private final FieldMatchList comparisonFields;
    private final ComparisonConfig config;

    private Iterator pairIterator;
    protected final List pairs;

    public DocPairRetriever(List pairs, Connection sourceConnection, Connection targetConnection,
            FieldMatchList comparisonFields, ComparisonConfig config) {
        this.pairs = pairs;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.comparisonFields = comparisonFields;
        this.config = config;

        // Starts over the whole list so that hasNext and compareNext work before any call to
        // retrieve.
        this.pairIterator = pairs.iterator();
    }

    /**
     * retrieve gets each result through this method, so a subclass can override it to change what
     * each step yields.
     */
    protected ComparisonResult nextComparison() {
        return compareNext();
    }

    public void interrupt() {
        interrupted = true;
    }

    public boolean hasNext() {
        return pairIterator.hasNext();
    }

    /**
     * Compare the next pair from the internal iterator
     */
    public ComparisonResult compareNext() {
        // Throws NoSuchElementException once the iterator is used up, so callers check hasNext
        // first.
        DocPair pair = (DocPair) pairIterator.next();

        DocumentComparer comparer = new DocumentComparer(config);

        LoadedDocPair loaded = comparer.loadPair(pair, sourceConnection, targetConnection);

        // Skip the detailed comparison when the loaded keys differ from the pair's keys
        if (valuesDiffer(pair.getSourceKey(), loaded.getSourceKey())
                || valuesDiffer(pair.getTargetKey(), loaded.getTargetKey())) {
            return null;
        } else {
            return comparer.comparePair(loaded, pair, comparisonFields);
        }
    }

    /**
     * Array equals compares identity, so byte arrays are compared by content instead; any other
     * pairing falls to Objects.equals, where two nulls count as equal.
     */
    private boolean valuesDiffer(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return !Arrays.equals((byte[]) a, (byte[]) b);
        } else if (a instanceof Document && b instanceof Document) {
            return !DocumentEquality.areEqual((Document) a, (Document) b, config);
        } else {
            return !Objects.equals(a, b);
        }
    }

    /**
     * Retrieve a batch of comparisons
     *
     * @return A list of comparison results
     */
    public List retrieve(int startIndex, int batchSize) {
        List batch = new ArrayList();

        // For example, startIndex 1000 and batchSize 1000 over 1500 pairs give indices 1000 to
        // 1499, which is 500 pairs; startIndex must not exceed the list size.
        pairIterator = pairs.subList(startIndex, Math.min(startIndex + batchSize, pairs.size())).iterator();

        while (pairIterator.hasNext()) {
            // Checked before each pair, so an interrupt returns the results gathered up to that
            // point.
            if (interrupted) {
                Logger.debug("DocPairRetriever interrupted");
                break;
            }
            ComparisonResult comparison = nextComparison();
            if (comparison != null) {
                batch.add(comparison);
            }
        }
        Logger.debug("DocPairRetriever finished");

        return batch;
    }

    /**
     * Get the total size of matched pairs
     * @return Number of matched pairs
     */
    public long size() {
        // Counts every pair in the list, not just the current window.
        return pairs.size();
    }
}
