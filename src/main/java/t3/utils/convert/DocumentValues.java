package t3.utils.convert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;

import t3.utils.document.ArrayNode;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.document.ObjectNode;

/**
 * Converts between document trees and plain values: {@code org.bson.Document} for objects, List
 * for arrays, and the Java value of each leaf (Integer stays Integer, Long stays Long).
 */
public final class DocumentValues {

    private DocumentValues() {
    }

    /**
     * The fields of an object node as a Document, in order.
     */
    public static Document objectValue(ObjectNode node) {
        Document document = new Document();
        for (DocumentNode child : node.getChildren())
            document.put(child.getName(), plainValue(child));
        return document;
    }

    /**
     * The elements of an array node as a List, in order.
     */
    public static List<Object> arrayValue(ArrayNode node) {
        List<Object> values = new ArrayList<>();
        for (DocumentNode element : node.getChildren())
            values.add(plainValue(element));
        return values;
    }

    public static Document toBson(ObjectNode node) {
        return objectValue(node);
    }

    public static Document toDocument(ObjectNode node) {
        return objectValue(node);
    }

    public static Document2 fromBson(Document document) {
        Document2 result = new Document2();
        fill(result, document);
        return result;
    }

    /**
     * Adds to the object node the fields of a Map (as new nodes) or copies of a List of nodes.
     */
    public static void fill(ObjectNode target, Object contents) {
        if (contents instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) contents).entrySet())
                target.addChild(toNode(String.valueOf(entry.getKey()), entry.getValue()));
        } else if (contents instanceof List) {
            for (Object item : (List<?>) contents)
                target.addChild(((DocumentNode) item).copyNode());
        } else if (contents != null) {
            throw new IllegalArgumentException("Not a document: " + contents.getClass().getName());
        }
    }

    /**
     * A new node for a plain value: a Map becomes an ObjectNode, a List an ArrayNode whose
     * elements are named by their index, anything else a leaf of the matching type.
     */
    public static DocumentNode toNode(String name, Object value) {
        if (value instanceof Map) {
            ObjectNode node = new ObjectNode(name);
            fill(node, value);
            return node;
        }
        if (value instanceof List) {
            ArrayNode node = new ArrayNode(name);
            int index = 0;
            for (Object item : (List<?>) value)
                node.addElement(toNode(String.valueOf(index++), item));
            return node;
        }
        return new DocumentNode(name, typeOf(value), value);
    }

    /**
     * The field type of a leaf value.
     */
    public static FieldType typeOf(Object value) {
        if (value == null)
            return FieldType.NULL;
        if (value instanceof String)
            return FieldType.STRING;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return FieldType.NUMBER_INT;
        if (value instanceof Long)
            return FieldType.NUMBER_LONG;
        if (value instanceof Double || value instanceof Float)
            return FieldType.NUMBER;
        if (value instanceof Boolean)
            return FieldType.BOOLEAN;
        if (value instanceof Date)
            return FieldType.DATE;
        if (value instanceof ObjectId)
            return FieldType.OBJECT_ID;
        if (value instanceof Binary || value instanceof byte[])
            return FieldType.BINARY;
        return FieldType.OTHER;
    }

    private static Object plainValue(DocumentNode node) {
        if (node instanceof ObjectNode)
            return objectValue((ObjectNode) node);
        if (node instanceof ArrayNode)
            return arrayValue((ArrayNode) node);
        return node.getValue();
    }
}
