package t3.compare.engine.results;

import java.util.List;
import java.util.Set;

import org.bson.Document;

/**
 * The outcome of comparing one pair of documents: whether it exists on both sides and, if so,
 * which fields differ.
 */
public class ComparisonResult {

    /** How the two sides of a pair relate. */
    public enum Status {
        SOURCE_ONLY("source only"),
        TARGET_ONLY("target only"),
        EQUAL("equal"),
        DIFFERENT("different");

        private final String label;

        Status(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private final LoadedDocPair pair;
    private final Status status;
    private final List<String> differingFields;
    private final Set<String> comparedFields;

    public ComparisonResult(LoadedDocPair pair, Status status, List<String> differingFields, Set<String> comparedFields) {
        this.pair = pair;
        this.status = status;
        this.differingFields = differingFields;
        this.comparedFields = comparedFields;
    }

    public Status getStatus() {
        return status;
    }

    /** The key of the pair: the source key, or the target key for a target-only document. */
    public Object getKey() {
        return pair.getSourceKey() != null ? pair.getSourceKey() : pair.getTargetKey();
    }

    /** The paths (dot-separated) whose values differ, in document order. */
    public List<String> getDifferingFields() {
        return differingFields;
    }

    /** The paths that were compared. */
    public Set<String> getComparedFields() {
        return comparedFields;
    }

    public Document getSourceDocument() {
        return pair.getSourceDocument();
    }

    public Document getTargetDocument() {
        return pair.getTargetDocument();
    }
}
