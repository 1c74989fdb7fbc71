/*
 * Splits one document into several by the value at unwindPath in the source document. The nested
 * operations run on a fresh copy of the working document for each child of that value, or once if
 * the value is a leaf. Each copy goes to the target collection; if the path is missing, the result
 * is empty. Insert-relationship operations without automatic increments are advanced once per
 * call, so all copies from one source document share a key.
 */
package t3.dataman.gui.operation;

import java.util.ArrayList;
import java.util.List;

import t3.dataman.gui.transform.CollectionInfo;
import t3.dataman.gui.transform.OperationLogger;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;

public class UnwindOperation extends Operation {
    List operations;
    String unwindPath;

    public UnwindOperation(CollectionInfo collectionInfo, String unwindPath, List operations) {
        super(OperationType.UNWIND, collectionInfo);
        this.unwindPath = unwindPath;
        this.operations = operations;
    }

    @Override
    public String getDescription() {
        return "Unwind " + unwindPath;
    }

    @Override
    public OperationResult apply(Document2 document, Document2 sourceDocument, OperationLogger logger) {
        OperationResult result = new OperationResult();
        DocumentNode field = sourceDocument.findNode(unwindPath);
        List insertRelOps = new ArrayList();
        for (Object operation : operations) {
            if (((Operation) operation).getType().equals(OperationType.INSERT_RELATIONSHIP)) {
                InsertRelationshipOperation insertRelOp = (InsertRelationshipOperation) operation;
                if (!insertRelOp.isAutomaticIncremental())
                    insertRelOps.add(insertRelOp);
            }
        }
        if (field != null) {
            if (field.getType().equals(FieldType.OBJECT) || field.getType().equals(FieldType.ARRAY)) {
                for (DocumentNode node : field.getChildren()) {
                    Document2 documentCopy = document.copyDocument();
                    // The child is renamed to extractedValue in place, inside the source document
                    // itself.
                    node.setName("extractedValue");
                    // Results returned by nested apply calls are not kept; only their changes to
                    // documentCopy reach the output.
                    applyToValue(node, documentCopy, sourceDocument, logger);
                    result.add(getTarget(), documentCopy);
                }
            } else { // neither object nor array -> the field itself is the single unwound value
                Document2 documentCopy = document.copyDocument();
                field.setName("extractedValue");
                applyToValue(field, documentCopy, sourceDocument, logger);
                result.add(getTarget(), documentCopy);
            }
        }
        // Counters advance even when the path is missing and no copy is produced.
        for (Object op : insertRelOps) {
            ((InsertRelationshipOperation) op).incrementCounter();
        }
        return result;
    }

    /**
     * Nested operations run in list order on the same copy, so later ones see fields added by
     * earlier ones. Each add operation with sourceFromUnwind set is pointed at the current node before it runs.
     */
    private void applyToValue(DocumentNode node, Document2 documentCopy, Document2 sourceDocument, OperationLogger logger) {
        // apply operations on extracted object
        for (Object operation : operations) {
            // The node stays set on the add operation after this call returns.
            if (((Operation) operation).getType().equals(OperationType.ADD)) {
                AddFieldOperation addOp = (AddFieldOperation) operation;
                if (addOp.isSourceFromUnwind())
                    addOp.setSourceNode(node);
            }
            ((Operation) operation).apply(documentCopy, sourceDocument, logger);
        }
    }

    @Override
    public Operation copy() {
        List operationsCopy = new ArrayList();
        for (Object operation : operations) {
            // Nested operations are copied one by one, so their counters and source nodes are not
            // shared with this unwind's; the target is shared.
            operationsCopy.add(((Operation)operation).copy());
        }
        return new UnwindOperation(this.getTarget(), this.unwindPath, operationsCopy);
    }
}
