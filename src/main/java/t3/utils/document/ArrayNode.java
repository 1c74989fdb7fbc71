package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

import t3.utils.convert.DocumentValues;

/**
 * An array: elements in order, found in paths by their index. Its value is the plain form of its
 * elements (a List).
 */
public class ArrayNode extends DocumentNode {
    private final ArrayList<DocumentNode> elements = new ArrayList<>();

    public ArrayNode(String name) {
        super(null, name, FieldType.ARRAY, null);
    }

    @Override
    public List<DocumentNode> getChildren() {
        return elements;
    }

    /**
     * The element at that index ("0", "1", ...), or null.
     */
    @Override
    public DocumentNode getChild(String index) {
        try {
            int i = Integer.parseInt(index);
            return i >= 0 && i < elements.size() ? elements.get(i) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void addElement(DocumentNode element) {
        element.setParent(this);
        elements.add(element);
    }

    /**
     * Puts newElement in oldElement's place (the list keeps its size, so a loop over the
     * elements may go on).
     */
    public void replaceElement(DocumentNode oldElement, DocumentNode newElement) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) == oldElement) {
                newElement.setParent(this);
                elements.set(i, newElement);
                return;
            }
        }
    }

    @Override
    public Object getValue() {
        return DocumentValues.arrayValue(this);
    }

    @Override
    public DocumentNode copyNode() {
        ArrayNode copy = new ArrayNode(getName());
        for (DocumentNode element : elements)
            copy.addElement(element.copyNode());
        return copy;
    }
}
