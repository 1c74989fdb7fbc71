package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

import t3.utils.convert.DocumentValues;

/**
 * An embedded document: named child fields in order. Its value is the plain form of its fields
 * (an {@code org.bson.Document}); setting a value replaces the fields.
 */
public class ObjectNode extends DocumentNode {
    private final ArrayList<DocumentNode> children = new ArrayList<>();

    public ObjectNode(String name) {
        this(null, name);
    }

    /**
     * Sets the parent without adding the node to the parent's children.
     */
    public ObjectNode(DocumentNode parent, String name) {
        super(parent, name, FieldType.OBJECT, null);
    }

    /**
     * The live list of fields (an ArrayList).
     */
    @Override
    public List<DocumentNode> getChildren() {
        return children;
    }

    /**
     * Appends the field and makes this node its parent. The field is not taken out of an earlier
     * parent's list.
     */
    public void addChild(DocumentNode child) {
        child.setParent(this);
        children.add(child);
    }

    public void add(DocumentNode child) {
        addChild(child);
    }

    public void insertChild(int index, DocumentNode child) {
        child.setParent(this);
        children.add(index, child);
    }

    /**
     * Removes that node (by identity); null or a node that is not a child changes nothing.
     */
    public void removeChild(DocumentNode child) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) {
                children.remove(i);
                return;
            }
        }
    }

    public void removeNode(DocumentNode child) {
        removeChild(child);
    }

    /**
     * Removes the first field of that name, if any.
     */
    public void removeField(String fieldName) {
        removeChild(getChild(fieldName));
    }

    @Override
    public Object getValue() {
        return DocumentValues.objectValue(this);
    }

    /**
     * Replaces the fields with those of a map (plain values, e.g. an {@code org.bson.Document})
     * or with copies of a list of nodes. Null leaves no fields.
     */
    @Override
    public void setValue(Object value) {
        children.clear();
        DocumentValues.fill(this, value);
    }

    @Override
    public DocumentNode copyNode() {
        ObjectNode copy = new ObjectNode(getName());
        copyChildrenTo(copy);
        return copy;
    }

    void copyChildrenTo(ObjectNode copy) {
        for (DocumentNode child : children)
            copy.addChild(child.copyNode());
    }
}
