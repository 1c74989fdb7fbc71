package t3.compare.engine.results;

import org.bson.Document;

import t3.compare.engine.pairs.DocPair;

/**
 * A pair with both documents loaded; the keys are the ones read from the loaded documents (null
 * where no document was found).
 */
public class LoadedDocPair extends DocPair {

    private final Document sourceDocument;
    private final Document targetDocument;

    public LoadedDocPair(Object sourceKey, Object targetKey, Document sourceDocument, Document targetDocument) {
        super(sourceKey, targetKey);
        this.sourceDocument = sourceDocument;
        this.targetDocument = targetDocument;
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Document getTargetDocument() {
        return targetDocument;
    }
}
