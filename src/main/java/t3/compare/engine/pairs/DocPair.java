package t3.compare.engine.pairs;

/**
 * The keys of a source document and of its target document, paired on the match fields. A null
 * key means that side has no document with the pair's key (source only or target only).
 */
public class DocPair {

    private final Object sourceKey;
    private final Object targetKey;

    public DocPair(Object sourceKey, Object targetKey) {
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
    }

    public Object getSourceKey() {
        return sourceKey;
    }

    public Object getTargetKey() {
        return targetKey;
    }
}
