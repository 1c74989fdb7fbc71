/*
 * Adds an integer field named fieldName to the root of each document, holding a row counter that
 * links it to relatedCollection. The counter starts at 0 and persists between apply calls until
 * reset. With automaticIncremental it advances after every document; otherwise it advances only
 * when incrementCounter is called.
 */
package t3.dataman.gui.operation;

import java.util.Map;

import t3.dataman.gui.transform.CollectionInfo;
import t3.dataman.gui.transform.OperationLogger;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;

public class InsertRelationshipOperation extends Operation{
    private String fieldName;
    private final CollectionInfo relatedCollection;
    /**
     * Value written into the next document; a duplicate starts again from 0.
     */
    private int rowCounter = 0;
    private boolean automaticIncremental;

    public InsertRelationshipOperation(String fieldName, CollectionInfo target, CollectionInfo relatedCollection) {
        // Defaults to automatic increments, so consecutive documents get 0, 1, 2 and so on.
        this(fieldName, target, relatedCollection, true);
    }

    public InsertRelationshipOperation(String fieldName, CollectionInfo target, CollectionInfo relatedCollection, boolean automaticIncremental) {
        super(OperationType.INSERT_RELATIONSHIP, target);
        this.fieldName = fieldName;
        this.relatedCollection = relatedCollection;
        this.automaticIncremental = automaticIncremental;
    }

    public InsertRelationshipOperation duplicate() {
        // Target and related collection are copied, not shared.
        return new InsertRelationshipOperation(this.fieldName, this.getTarget().copy(), this.relatedCollection.copy(), this.automaticIncremental);
    }

    @Override
    public OperationResult apply(Document2 document, Document2 sourceDocument, OperationLogger logger) {
        OperationResult result = new OperationResult();
        DocumentNode node = new DocumentNode(fieldName, FieldType.NUMBER_INT);
        // The value is read before incrementing, so the first document gets 0.
        node.setIntValue(rowCounter);
        if (automaticIncremental) {
            incrementCounter();
        }
        // The field is added without checking for an existing child of the same name.
        document.addChild(node);
        result.add(this.getTarget(), document);
        return result;
    }

    @Override
    public String getDescription() {
        return "Related " + this.getTarget().getName() + " with " + relatedCollection.getName();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldName", this.fieldName);
        map.put("relatedCollectionInfo", this.relatedCollection.toMap());
        map.put("automaticIncremental", this.automaticIncremental);
        return map;
    }

    public static InsertRelationshipOperation fromMap(CollectionInfo targetCollectionInfo, Map map) {
        String fieldName = (String)map.get("fieldName");
        CollectionInfo relatedCollectionInfo = CollectionInfo.fromMap((Map)map.get("relatedCollectionInfo"));
        // automaticIncremental must be present; unboxing a missing value throws
        // NullPointerException.
        boolean automaticIncremental = (boolean)map.get("automaticIncremental");
        return new InsertRelationshipOperation(fieldName, targetCollectionInfo, relatedCollectionInfo, automaticIncremental);
    }

    @Override
    public void reset() {
        rowCounter = 0;
    }

    /**
     * UnwindOperation calls this for instances without automatic increments, once all copies of
     * one source document are made.
     */
    public void incrementCounter() {
        rowCounter++;
    }

    public boolean isAutomaticIncremental() {
        return automaticIncremental;
    }

    @Override
    public boolean isRelational() {
        return true;
    }

    @Override
    public CollectionInfo getRelatedCollection() {
        return this.relatedCollection;
    }

    @Override
    public String toString() {
        return super.toString() + relatedCollection.getName();
    }

    @Override
    public Operation copy() {
        return this.duplicate();
    }
}
