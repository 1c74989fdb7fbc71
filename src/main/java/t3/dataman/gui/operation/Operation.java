/*
 * Base type for document transforms: each operation takes a working document and its source
 * document and returns an OperationResult that maps collections to the documents produced.
 * Subclasses supply apply, a description and copy. toMap and fromMap turn an operation into a map
 * and back, with fromMap dispatching on the stored type.
 */
package t3.dataman.gui.operation;

import java.util.HashMap;
import java.util.Map;

import t3.dataman.gui.transform.CollectionInfo;
import t3.dataman.gui.transform.OperationLogger;
import t3.utils.document.Document2;

public abstract class Operation {
    private OperationType type;
    private CollectionInfo target;

    public Operation(OperationType type, CollectionInfo target) {
        this.type = type;
        this.target = target;
    }

    public OperationType getType() {
        return this.type;
    }

    public CollectionInfo getTarget() {
        return target;
    }

    public abstract String getDescription();

    public OperationResult applyWithoutLog(Document2 document, Document2 sourceDocument) {
        // Passes a logger that drops every message.
        return this.apply(document, sourceDocument, message -> {/* do nothing */});
    }

    public abstract OperationResult apply(Document2 document, Document2 sourceDocument, OperationLogger logger);

    // this method should be overridden by relational operations
    public void reset() {
        return;
    }

    // serializes the operation's properties
    public Map toMap() {
        // Subclasses call this first and add their own keys to the returned map.
        Map map = new HashMap();
        map.put("type", this.type.toString());
        map.put("targetCollectionInfo", this.target.toMap());
        return map;
    }

    public static Operation fromMap(Map map) {
        CollectionInfo targetCollectionInfo = CollectionInfo.fromMap((Map)map.get("targetCollectionInfo"));
        // An unknown type string makes valueOf throw IllegalArgumentException; a known type
        // without a case here, UNWIND among them, returns null.
        switch (OperationType.valueOf((String)map.get("type"))) {
            case ADD:
                return AddFieldOperation.fromMap(targetCollectionInfo, map);
            case CHANGE_TYPE:
                return ChangeTypeOperation.fromMap(targetCollectionInfo, map);
            case EXTRACT_ARRAY:
                return ExtractArrayOperation.fromMap(targetCollectionInfo, map);
            case INSERT_RELATIONSHIP:
                return InsertRelationshipOperation.fromMap(targetCollectionInfo, map);
            default:
                return null;
        }
    }

    public abstract Operation copy();

    public boolean isRelational() {
        return false;
    }

    public CollectionInfo getRelatedCollection() {
        return null;
    }

    @Override
    public String toString() {
        // Ends with a colon and space so subclasses can append their details.
        return target.getName() + " - " + type + ": ";
    }
}
