/*
 * Collects the outcome of one comparison run: the config it ran with, document counts, start and
 * end instants, a completion flag, a batch list, errors, key fields, mismatched documents and
 * matched fields. Whatever drives the run writes each value through a setter and reads it back
 * through a getter; nothing here computes or checks values. Mismatched documents, matched fields
 * and key fields are copied when set, while errors and batches keep the collection the caller
 * passed in.
 */
package compare.config;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Class to hold the results of a database comparison operation
 */
public class ComparisonReport {
    private final ComparisonConfig config;

    private long totalDocs;
    private long processedDocs;

    private Instant startTime;
    private Instant endTime;
    private long sourceCount = 0;
    private long targetCount = 0;
    private long matchCount = 0;
    private boolean complete;
    /**
     * Starts as an empty list, so getBatches returns a list even before setBatches runs;
     * setBatches stores the caller's list itself, not a copy.
     */
    private List batches = new LinkedList();

    private Collection errors;

    private Set keyFields;

    /**
     * Both stay null until their setter runs, and from then on the getters return read-only
     * copies.
     */
    private List mismatchedDocs;
    private Set matchedFields;


    public ComparisonReport(ComparisonConfig config) {
        this.config = config;
    }

    public void setMismatchedDocs(List docs) {
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // show here and callers of getMismatchedDocs cannot modify it; docs must not be null.
        mismatchedDocs = Collections.unmodifiableList(new ArrayList(docs));
    }

    public void setMatchedFields(Set fields) {
        // LinkedHashSet keeps the caller's iteration order, so a set iterated as b then a is
        // returned in that same order.
        matchedFields = Collections.unmodifiableSet(new LinkedHashSet(fields));
    }

    public void setErrors(Collection errors) {
        this.errors = errors;
    }

    public Collection getErrors() {
        return errors;
    }

    public void setKeyFields(Set keyFields) {
        // Copied and wrapped like the matched fields, so keyFields must not be null.
        this.keyFields = Collections.unmodifiableSet(new LinkedHashSet(keyFields));
    }

    public ComparisonConfig getConfig() {
        return config;
    }

    public List getMismatchedDocs() {
        return mismatchedDocs;
    }

    public Set getMatchedFields() {
        return matchedFields;
    }

    public Set getKeyFields() {
        return keyFields;
    }

    public long getTotalDocs() {
        return totalDocs;
    }

    public void setTotalDocs(long totalDocs) {
        this.totalDocs = totalDocs;
    }

    public long getProcessedDocs() {
        return processedDocs;
    }

    public void setProcessedDocs(long processedDocs) {
        this.processedDocs = processedDocs;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }

    public long getSourceCount() {
        return sourceCount;
    }

    public void setSourceCount(long sourceCount) {
        this.sourceCount = sourceCount;
    }

    public long getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(long targetCount) {
        this.targetCount = targetCount;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public long getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(long matchCount) {
        this.matchCount = matchCount;
    }

    public List getBatches() {
        return batches;
    }

    public void setBatches(List batches) {
        this.batches = batches;
    }
}
