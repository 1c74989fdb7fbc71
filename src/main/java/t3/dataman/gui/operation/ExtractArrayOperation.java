/*
 * Moves the value at sourceField out of each document into new documents for a foreign collection
 * and links them by integer keys. Each extracted value becomes a document with an extractedValue
 * field and a <field>_foreignKey field. The parent document gets matching keys, either in place of
 * each array entry or as one key field replacing the original. nextIndex and suffixCounter persist
 * across apply calls, so keys keep rising from one document to the next until reset.
 */
package t3.dataman.gui.operation;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.dataman.gui.transform.CollectionInfo;
import t3.dataman.gui.transform.OperationLogger;
import t3.utils.document.ArrayNode;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.document.ObjectNode;

public class ExtractArrayOperation extends Operation {
    private final CollectionInfo foreignCollection;
    private final String sourceField;
    private final boolean foreignKeyInParent;
    /**
     * Next key to hand out; it increases once per array entry when keys go into the parent array,
     * otherwise once per document.
     */
    private int nextIndex = 0;
    /**
     * Suffix tried next by uniqueFieldName; it is put back to 1 after every call.
     */
    private int suffixCounter = 1;

    public ExtractArrayOperation(CollectionInfo target, CollectionInfo foreignCollection, String field, boolean foreignKeyInParent) {
        super(OperationType.EXTRACT_ARRAY, target);
        this.foreignCollection = foreignCollection;
        this.sourceField = field;
        this.foreignKeyInParent = foreignKeyInParent;
    }

    public ExtractArrayOperation duplicate() {
        return new ExtractArrayOperation(this.getTarget().copy(), this.foreignCollection.copy(), this.sourceField, this.foreignKeyInParent);
    }

    @Override
    public String getDescription() {
        return "Extracted " + sourceField + " to " + foreignCollection.getName();
    }

    public String getSourceField() {
        return sourceField;
    }

    @Override
    public OperationResult apply(Document2 document, Document2 sourceDocument, OperationLogger logger) {
        OperationResult result = new OperationResult();
        DocumentNode field = document.findNode(sourceField);
        if (field instanceof ArrayNode) {
            for (DocumentNode arrayEntry : field.getChildren()) {
                Document2 related = new Document2();
                DocumentNode relatedEntry = arrayEntry.copyNode();
                relatedEntry.setParent(related);
                relatedEntry.setName("extractedValue");
                related.addChild(relatedEntry);
                // related holds only extractedValue here, which can never equal a name ending in
                // _foreignKey, so this yields the base name, such as tags_foreignKey.
                String fieldName = uniqueFieldName(field.getName(), related.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));
                DocumentNode foreignKeyField = new DocumentNode(fieldName, FieldType.NUMBER_INT);
                foreignKeyField.setIntValue(nextIndex);
                related.addChild(foreignKeyField);
                // Example with nextIndex 0 and tags [a, b, c]: the entries become the integers 0,
                // 1 and 2 in the array, each matching the key in its foreign document, and
                // nextIndex ends at 3.
                if (foreignKeyInParent) {
                    String entryPath = arrayEntry.getPath();
                    // ChangeTypeOperation replaces the entry with an integer node, falling back to
                    // nextIndex; setIntValue then sets the key whatever the conversion produced.
                    new ChangeTypeOperation(this.getTarget(), entryPath, FieldType.NUMBER_INT, nextIndex).applyWithoutLog(document, sourceDocument);
                    document.findNode(entryPath).setIntValue(nextIndex);
                    nextIndex++;
                }
                result.add(foreignCollection, related);
            }
            // Without keys in the parent, every entry of this array shares one key: for tags [a,
            // b] and nextIndex 0, both foreign documents get 0, tags is replaced by
            // tags_foreignKey = 0, and nextIndex becomes 1.
            if (!foreignKeyInParent) {
                // The field's parent must be an object node; any other parent throws
                // ClassCastException.
                ObjectNode cumulativeParent = (ObjectNode)field.getParent();
                cumulativeParent.removeChild(field);
                // Uniqueness is checked against the parent's children, after the original field has
                // been removed, so the old name no longer collides.
                String parentFieldName = uniqueFieldName(field.getName(), cumulativeParent.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));
                DocumentNode parentForeignKeyField = new DocumentNode(parentFieldName, FieldType.NUMBER_INT);
                parentForeignKeyField.setIntValue(nextIndex);
                cumulativeParent.addChild(parentForeignKeyField);
                nextIndex++;
            }
            result.add(getTarget(), document);
        } else if (field == null) {
            // A document without the field goes to the target unchanged.
            result.add(getTarget(), document);
        } else {
            // A non-array value becomes one foreign document and is replaced in its parent by a
            // key, as in the array case without parent keys.
            Document2 related = new Document2();
            DocumentNode relatedEntry = field.copyNode();
            relatedEntry.setParent(related);
            relatedEntry.setName("extractedValue");
            related.addChild(relatedEntry);
            String fieldName = uniqueFieldName(field.getName(), related.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));
            DocumentNode foreignKeyField = new DocumentNode(fieldName, FieldType.NUMBER_INT);
            foreignKeyField.setIntValue(nextIndex);
            related.addChild(foreignKeyField);
            result.add(foreignCollection, related);
            ObjectNode cumulativeParent = (ObjectNode)field.getParent();
            cumulativeParent.removeChild(field);
            String parentFieldName = uniqueFieldName(field.getName(), cumulativeParent.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));
            DocumentNode parentForeignKeyField = new DocumentNode(parentFieldName, FieldType.NUMBER_INT);
            parentForeignKeyField.setIntValue(nextIndex);
            cumulativeParent.addChild(parentForeignKeyField);
            result.add(getTarget(), document);
            nextIndex++;
        }

        return result;
    }

    /**
     * Tries base, then base_1, base_2 and so on: with x_foreignKey and x_foreignKey_1 taken, it
     * returns x_foreignKey_2.
     */
    public String uniqueFieldName(String originalName, List fieldNames) {
        String base = originalName + "_foreignKey";
        String name = base;
        while (fieldNames.contains(name)) {
            name = base + "_" + suffixCounter;
            suffixCounter++;
        }
        suffixCounter = 1;
        return name;
    }

    @Override
    public void reset() {
        // Restores the starting counters so the next run numbers keys from 0 again.
        nextIndex = 0;
        suffixCounter = 1;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("foreignCollection", this.foreignCollection.toMap());
        map.put("field", this.sourceField);
        map.put("foreignKeyInParent", this.foreignKeyInParent);
        return map;
    }

    public static ExtractArrayOperation fromMap(CollectionInfo targetCollectionInfo, Map map) {
        CollectionInfo foreignCollectionInfo = CollectionInfo.fromMap((Map)map.get("foreignCollection"));
        String field = (String)map.get("field");
        // foreignKeyInParent must be present, since unboxing a missing value throws
        // NullPointerException.
        boolean foreignKeyInParent = (boolean)map.get("foreignKeyInParent");
        return new ExtractArrayOperation(targetCollectionInfo, foreignCollectionInfo, field, foreignKeyInParent);
    }

    @Override
    public boolean isRelational() {
        return true;
    }

    @Override
    public CollectionInfo getRelatedCollection() {
        return foreignCollection;
    }

    @Override
    public String toString() {
        return super.toString() + foreignCollection.getName() + " " + sourceField + " " + foreignKeyInParent;
    }

    @Override
    public Operation copy() {
        return this.duplicate();
    }
}
