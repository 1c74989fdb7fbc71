/*
 * Supplies drag data for the selected connection nodes as text: their ids joined with "_", which
 * ConnectionDropTarget splits back into UUIDs. The drag is cancelled when nothing is selected or
 * when the selected nodes have different parents.
 */
package app.utils.connman;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class ConnectionDragSource extends DragSourceAdapter {
    final AbstractConnectionManager owner;

    ConnectionDragSource(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        List<AbstractConnectionNode> connections = owner.getSelectedConnections();
        if (connections.isEmpty()) {
            event.doit = false;
            return;
        }
        // Example: two selected nodes with ids a and b produce "a_b". UUID strings contain only
        // hex digits and hyphens, so the separator cannot clash.
        String selectedParent = "";
        // only allow item to be droppable if selected items have the same parent
        for (AbstractConnectionNode connectionNode : connections) {
            if (!Objects.equals(connectionNode.getParentId(), connections.get(0).getParentId())) {
                event.doit = false;
                return;
            }
            if (!selectedParent.isEmpty()) {
                selectedParent += "_";
            }
            selectedParent += connectionNode.getId().toString();
        }
        // The data is set only for the text transfer type; other types get nothing from this
        // method.
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = selectedParent;
        }
    }
}
