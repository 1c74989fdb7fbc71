package t3.utils.document;

import java.util.List;

/**
 * A whole document: the root {@link ObjectNode} (name "", path "") of a document tree.
 */
public class Document2 extends ObjectNode implements FieldDocument {

    public Document2() {
        super("");
    }

    public List<DocumentNode> getNodes() {
        return getChildren();
    }

    public void addNode(DocumentNode node) {
        addChild(node);
    }

    @Override
    public void addField(DocumentNode field) {
        addChild(field);
    }

    /**
     * The top-level field of that name, or null.
     */
    public DocumentNode getField(String fieldName) {
        return getChild(fieldName);
    }

    /**
     * The value of the top-level field of that name, or null when it is missing.
     */
    public Object getFieldValue(String fieldName) {
        DocumentNode field = getChild(fieldName);
        return field == null ? null : field.getValue();
    }

    /**
     * Replaces the fields, as {@link #setValue(Object)}.
     */
    public void setContents(Object contents) {
        setValue(contents);
    }

    /**
     * Names the document in messages: the value of its _id, or "(no _id)".
     */
    public String getIdentifier() {
        DocumentNode id = getChild("_id");
        return id == null ? "(no _id)" : String.valueOf(id.getValue());
    }

    public Document2 copyDocument() {
        Document2 copy = new Document2();
        copy.setName(getName());
        copyChildrenTo(copy);
        return copy;
    }

    @Override
    public DocumentNode copyNode() {
        return copyDocument();
    }
}
