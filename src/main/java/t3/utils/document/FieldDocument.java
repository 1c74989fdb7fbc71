package t3.utils.document;

import java.util.List;

/**
 * A document seen as a list of top-level fields that can be added and removed by name.
 */
public interface FieldDocument {

    List<DocumentNode> getChildren();

    void addField(DocumentNode field);

    void removeField(String name);
}
