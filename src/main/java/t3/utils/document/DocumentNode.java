package t3.utils.document;

import java.util.Collections;
import java.util.List;

/**
 * One field of a document tree: a name, a {@link FieldType} and, for a leaf, its value. Containers
 * are {@link ObjectNode} and {@link ArrayNode}; paths join names with "." and use the index for
 * array elements ("items.0.name").
 */
public class DocumentNode {
    private String name;
    private FieldType type;
    private Object value;
    private DocumentNode parent;

    public DocumentNode(String name, FieldType type) {
        this(null, name, type, null);
    }

    public DocumentNode(String name, FieldType type, Object value) {
        this(null, name, type, value);
    }

    /**
     * Sets the parent without adding the node to the parent's children.
     */
    public DocumentNode(DocumentNode parent, String name, FieldType type, Object value) {
        this.parent = parent;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Makes this node an int field holding the value.
     */
    public void setIntValue(int value) {
        this.type = FieldType.NUMBER_INT;
        this.value = value;
    }

    public DocumentNode getParent() {
        return parent;
    }

    public void setParent(DocumentNode parent) {
        this.parent = parent;
    }

    /**
     * The children of a container; a leaf has none.
     */
    public List<DocumentNode> getChildren() {
        return Collections.emptyList();
    }

    public int getChildCount() {
        return getChildren().size();
    }

    /**
     * The direct child of that name, or null.
     */
    public DocumentNode getChild(String childName) {
        for (DocumentNode child : getChildren()) {
            if (child.getName() != null && child.getName().equals(childName))
                return child;
        }
        return null;
    }

    /**
     * The node at a dot-separated path below this one, or null when a step is missing. An empty
     * path gives this node.
     */
    public DocumentNode findNode(String path) {
        if (path == null)
            return null;
        if (path.isEmpty())
            return this;
        DocumentNode node = this;
        for (String step : path.split("\\.", -1)) {
            node = node.getChild(step);
            if (node == null)
                return null;
        }
        return node;
    }

    /**
     * The path of this node from the root; the root's own path is "".
     */
    public String getPath() {
        if (parent == null)
            return "";
        String step = parent instanceof ArrayNode ? String.valueOf(indexIn(parent)) : name;
        String parentPath = parent.getPath();
        return parentPath.isEmpty() ? step : parentPath + "." + step;
    }

    private int indexIn(DocumentNode container) {
        List<DocumentNode> siblings = container.getChildren();
        for (int i = 0; i < siblings.size(); i++) {
            if (siblings.get(i) == this)
                return i;
        }
        return -1;
    }

    /**
     * A deep copy without a parent.
     */
    public DocumentNode copyNode() {
        return new DocumentNode(name, type, value);
    }

    public DocumentNode deepCopy() {
        return copyNode();
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
