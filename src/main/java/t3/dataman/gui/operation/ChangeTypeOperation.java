/*
 * Replaces the node at fieldPath with one of targetType, converting its value where it can and
 * falling back to defaultValue where it cannot. apply looks the field up in the working document,
 * leaves it alone if it is missing or already of the target type, computes the new value through
 * ValueConverter, then builds a new node with the old name and puts it where the old one stood in
 * its parent. Either way the document is returned for the target collection. ExtractArrayOperation
 * uses it to turn array entries into integer keys.
 */
package t3.dataman.gui.operation;

import java.util.Map;

import t3.dataman.gui.transform.CollectionInfo;
import t3.dataman.gui.transform.OperationLogger;
import t3.utils.convert.DocumentValues;
import t3.utils.convert.ValueConverter;
import t3.utils.document.ArrayNode;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.document.ObjectNode;

public class ChangeTypeOperation extends Operation {
    private String fieldPath;
    private final FieldType targetType;
    /**
     * Used when the source type is not convertible or conversion yields null; toMap stores it as
     * is.
     */
    private final Object defaultValue;

    public ChangeTypeOperation(CollectionInfo collectionInfo, String fieldPath, FieldType targetType, Object defaultValue) {
        super(OperationType.CHANGE_TYPE, collectionInfo);
        this.fieldPath = fieldPath;
        this.targetType = targetType;
        this.defaultValue = defaultValue;
    }

    public ChangeTypeOperation duplicate() {
        // The target CollectionInfo is copied, while fieldPath, targetType and defaultValue are
        // passed on unchanged.
        return new ChangeTypeOperation(this.getTarget().copy(), this.fieldPath, this.targetType, this.defaultValue);
    }

    @Override
    public String getDescription() {
        return "Changed type of " + fieldPath + " to " + targetType;
    }

    @Override
    public OperationResult apply(Document2 document, Document2 sourceDocument, OperationLogger logger) {
        OperationResult result = new OperationResult();
        ValueConverter valueConverter = new ValueConverter();

        DocumentNode documentNode = document.findNode(fieldPath);
        if (documentNode != null) {
            FieldType sourceType = documentNode.getType();
            if (targetType.equals(sourceType)) {
                // source field is already of correct type - do nothing
            } else {
                Object value = null;
                // Each fallback is logged with sourceDocument's identifier, so this path needs a
                // non-null source document.
                if (!ValueConverter.isConvertible(sourceType)) { // types that can't be converted use the fallback
                    value = defaultValue;
                    logger.log(sourceDocument.getIdentifier() + ": field " + documentNode.getPath() + " is of type " + sourceType.getDescription() + " and could not be converted. Using fallback value.");
                } else {                     // convertible types, arrays and objects included, are converted
                    value = documentNode.getValue();
                    // Arrays and objects are handed to the converter as whole values built from
                    // their children, not as the node's own value.
                    if (sourceType == FieldType.ARRAY) {
                        value = DocumentValues.arrayValue((ArrayNode)documentNode);
                    } else if (sourceType == FieldType.OBJECT) {
                        value = DocumentValues.objectValue((ObjectNode)documentNode);
                    }
                    // A null from convert is treated as failure and replaced by defaultValue.
                    value = valueConverter.convert(sourceType, value, targetType);
                    if (value == null) {
                        value = defaultValue;
                        logger.log(sourceDocument.getIdentifier() + ": field " + documentNode.getPath() + " is of type " + sourceType.getDescription() + " and could not be converted. Using fallback value.");
                    }
                }

                DocumentNode node;
                // An object or array target becomes an empty container, so the converted value is
                // dropped for those types.
                if (targetType.equals(FieldType.OBJECT))
                    node = new ObjectNode(documentNode.getName());
                else if (targetType.equals(FieldType.ARRAY))
                    node = new ArrayNode(documentNode.getName());
                else
                    node = new DocumentNode(documentNode.getName(), targetType, value);

                if (documentNode.getParent() instanceof ObjectNode) {
                    ObjectNode parent = (ObjectNode)documentNode.getParent();
                    // The index is read before removal and the new node is inserted there, so the
                    // field keeps its position: a field at index 2 stays at 2.
                    int index = documentNode.getParent().getChildren().indexOf(documentNode);
                    parent.removeChild(documentNode);
                    parent.insertChild(index, node);
                } else if (documentNode.getParent() instanceof ArrayNode) {
                    ArrayNode parent = (ArrayNode)documentNode.getParent();
                    parent.replaceElement(documentNode, node);
                }
            }
        }
        result.add(getTarget(), document);
        return result;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldPath", this.fieldPath);
        map.put("targetType", this.targetType.toString());
        map.put("defaultValue", this.defaultValue);
        return map;
    }

    public static ChangeTypeOperation fromMap(CollectionInfo targetCollectionInfo, Map map) {
        String fieldPath = (String)map.get("fieldPath");
        // targetType is parsed with valueOf from the string toMap wrote; an unknown name throws
        // IllegalArgumentException.
        FieldType fieldType = FieldType.valueOf((String)map.get("targetType"));
        Object defaultValue = map.get("defaultValue");
        return new ChangeTypeOperation(targetCollectionInfo, fieldPath, fieldType, defaultValue);
    }

    @Override
    public String toString() {
        return super.toString() + fieldPath + " " + targetType + " " + defaultValue;
    }

    @Override
    public Operation copy() {
        return this.duplicate();
    }
}
