/*
 * Collects produced documents per target collection, keeping collections in first-added order and
 * documents in the order they were added within each.
 */
package t3.dataman.gui.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import t3.dataman.gui.transform.CollectionInfo;
import t3.utils.document.Document2;

public class OperationResult {
    LinkedHashMap resultsByCollection = new LinkedHashMap();

    public OperationResult() {

    }

    public void add(CollectionInfo collectionInfo, Document2 document) {
        // Keys are matched by CollectionInfo's equals and hashCode, so equal infos share one list.
        if (resultsByCollection.containsKey(collectionInfo)) {
            List documents = (List)resultsByCollection.get(collectionInfo);
            documents.add(document);
        } else {
            List documents = new ArrayList();
            documents.add(document);
            resultsByCollection.put(collectionInfo, documents);
        }
    }

    public LinkedHashMap getResults() {
        // The live map is returned, so callers see and can change its contents.
        return resultsByCollection;
    }
}
