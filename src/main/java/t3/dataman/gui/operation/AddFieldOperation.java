/*
 * Adds one field to each document passed to apply, under the node at parentPath or at the root
 * when parentPath is empty. With a fieldType and no sourcePath the field is a new empty node of
 * that type; with a sourcePath it is built from the node found there, either in the source
 * document or, once an unwind has set sourceNode, relative to that node. apply finds the parent,
 * buildField makes the node, and the working document is returned for the target collection
 * whether or not it changed.
 */
package t3.dataman.gui.operation;

import java.util.Map;

import t3.dataman.gui.transform.CollectionInfo;
import t3.dataman.gui.transform.OperationLogger;
import t3.utils.document.ArrayNode;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.document.ObjectNode;

public class AddFieldOperation extends Operation {
    /**
     * Name of the added field under an object parent; under an array parent apply ignores it and
     * names the element by its index.
     */
    String name;
    String parentPath;
    FieldType fieldType;
    String sourcePath;
    /**
     * Node that sourcePath is resolved against instead of the source document; null means the
     * source document is used.
     */
    DocumentNode sourceNode = null;
    // when set, an enclosing unwind supplies the node that sourcePath is resolved against
    boolean sourceFromUnwind = false;

    /**
     * New-field mode: sourcePath is null, so buildField creates an empty node of fieldType.
     */
    public AddFieldOperation(CollectionInfo target, String name, String parentPath, FieldType fieldType) {
        super(OperationType.ADD, target);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = fieldType;
        sourcePath = null;
    }

    /**
     * Copy mode: fieldType is null and the field takes its kind, and for leaves its value, from
     * the node at sourcePath.
     */
    public AddFieldOperation(CollectionInfo target, String name, String parentPath, String sourcePath) {
        super(OperationType.ADD, target);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = null;
        this.sourcePath = sourcePath;
    }

    /**
     * Sets both fieldType and sourcePath as given, so duplicate and fromMap can rebuild either
     * mode.
     */
    private AddFieldOperation(CollectionInfo target, String name, String parentPath, FieldType fieldType, String sourcePath) {
        super(OperationType.ADD, target);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = fieldType;
        this.sourcePath = sourcePath;
    }

    /**
     * Copies sourceFromUnwind but not sourceNode. Until an unwind sets it, the copy resolves sourcePath
     * against the source document.
     */
    public AddFieldOperation duplicate() {
        // The target CollectionInfo is shared, not copied, so the copy reports results under the
        // same instance.
        AddFieldOperation copy = new AddFieldOperation(this.getTarget(), this.name, this.parentPath, this.fieldType, this.sourcePath);
        copy.setSourceFromUnwind(this.sourceFromUnwind);
        return copy;
    }

    @Override
    public String getDescription() {
        // The mode is chosen by sourcePath alone; an empty parentPath is shown as the target
        // collection's name.
        if (sourcePath == null) {
            return "Added new field " + name + " (" + fieldType.getDescription() + ") to " + (parentPath.isEmpty() ? getTarget().getName() : parentPath);
        } else {
            return "Added field " + name + " (" + sourcePath + ") to " + (parentPath.isEmpty() ? getTarget().getName() : parentPath);
        }
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setSourceNode(DocumentNode sourceNode) {
        this.sourceNode = sourceNode;
    }

    public boolean isSourceFromUnwind() {
        return sourceFromUnwind;
    }

    public void setSourceFromUnwind(boolean sourceFromUnwind) {
        this.sourceFromUnwind = sourceFromUnwind;
    }

    /**
     * Returns the node to insert, named fieldName, or null when copy mode cannot find its source,
     * in which case the caller adds nothing.
     */
    private DocumentNode buildField(Document2 sourceDocument, String fieldName, OperationLogger logger) {
        if (sourcePath == null) {
            DocumentNode node;
            if (fieldType.equals(FieldType.OBJECT))
                node = new ObjectNode(fieldName);
            else if (fieldType.equals(FieldType.ARRAY))
                node = new ArrayNode(fieldName);
            else
                node = new DocumentNode(fieldName, this.fieldType);
            return node;
        } else {
            DocumentNode source;
            // Without sourceNode, sourcePath is looked up from the root of the source document,
            // not the working document.
            if (sourceNode == null) {
                source = sourceDocument.findNode(sourcePath);
            } else {
                // An empty sourcePath with sourceNode set takes the unwound node itself, for
                // example a single element of an unwound array.
                if (sourcePath.isEmpty())
                    source = sourceNode;
                else
                    source = sourceNode.findNode(sourcePath);
            }
            if (source != null) {
                // create a node of the source's kind under the new name
                DocumentNode destination;
                // Objects and arrays yield an empty container of the same kind, so their children
                // are not carried over; only leaves are copied with their value.
                if (source instanceof ObjectNode) {
                    destination = new ObjectNode(fieldName);
                } else if (source instanceof ArrayNode) {
                    destination = new ArrayNode(fieldName);
                } else { // leaf
                    destination = source.copyNode();
                    destination.setName(fieldName);
                }
                return destination; // add to parent
            } else {
                // The failure message identifies the source document by its _id value, or says the
                // _id is missing.
                DocumentNode idNode = sourceDocument.findNode("_id");
                String idMsg = idNode == null ? "_id not found" : String.valueOf(idNode.getValue());
                logger.log("Failed to find source field " + sourcePath + " in document with id: " + idMsg);
                return null;
            }
        }
    }

    @Override
    public OperationResult apply(Document2 document, Document2 sourceDocument, OperationLogger logger) {
        DocumentNode destination;
        OperationResult result = new OperationResult();

        // If parentPath does not resolve, destination is null and neither branch below runs, so
        // the document is returned unchanged.
        if (parentPath.isEmpty())
            destination = document;
        else
            destination = document.findNode(parentPath);

        // An existing child with the same name is left as it is, so applying twice to one document
        // adds the field only once.
        if (destination instanceof ObjectNode && destination.getChild(name) == null) {
            DocumentNode fieldToAdd = buildField(sourceDocument, name, logger);
            if (fieldToAdd != null)
                ((ObjectNode)destination).addChild(fieldToAdd);
        }

        if (destination instanceof ArrayNode) {
            // Array elements are named by position: an array with 3 children gets a new element
            // named "3".
            DocumentNode fieldToAdd = buildField(sourceDocument, Integer.toString(destination.getChildCount()), logger);
            if (fieldToAdd != null)
                ((ArrayNode)destination).addElement(fieldToAdd);
        }

        result.add(getTarget(), document);
        return result;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("name", this.name);
        map.put("parentPath", this.parentPath);
        // fieldType is null in copy mode, so its name is written only when present.
        map.put("fieldType", this.fieldType == null ? null : this.fieldType.name());
        map.put("sourcePath", this.sourcePath);
        return map;
    }

    /**
     * A missing "fieldType" gives null; an unknown name makes valueOf throw
     * IllegalArgumentException. sourceFromUnwind and sourceNode are not restored.
     */
    public static AddFieldOperation fromMap(CollectionInfo targetCollectionInfo, Map map) {
        String name = (String)map.get("name");
        String path = (String)map.get("parentPath");
        String fieldTypeName = (String)map.get("fieldType");
        FieldType fieldType = fieldTypeName == null ? null : FieldType.valueOf(fieldTypeName);
        String sourcePath = (String)map.get("sourcePath");
        return new AddFieldOperation(targetCollectionInfo, name, path, fieldType, sourcePath);
    }

    @Override
    public String toString() {
        return super.toString() + name + " " + parentPath + " " + fieldType;
    }

    @Override
    public Operation copy() {
        return this.duplicate();
    }
}
