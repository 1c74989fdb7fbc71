/*
 * Accepts drops of "_"-joined id text onto connection tree nodes and turns them into one
 * moveConnections call. drop first records the node under the pointer and the location (before, on
 * or after). It then hands over to ViewerDropAdapter, which calls performDrop. performDrop checks
 * every dragged id, and any failed check rejects the whole drop, so nothing is moved. validateDrop
 * also sets the target while the pointer passes over rows.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.pmw.tinylog.Logger;

class ConnectionDropTarget extends ViewerDropAdapter {
    final AbstractConnectionManager owner;
    /**
     * Set by drop and validateDrop, and read by performDrop. The location stays -1 until the first
     * drop.
     */
    private AbstractConnectionNode dropTarget = null;
    private int dropLocation = -1;

    ConnectionDropTarget(AbstractConnectionManager owner, Viewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    public void drop(DropTargetEvent event) {
        Object dropTarget = determineTarget(event);
        if (dropTarget != null) {
            try {
                this.dropTarget = (AbstractConnectionNode) dropTarget;
                // The location must be stored before super.drop, because that call runs
                // performDrop, which reads it.
                dropLocation = determineLocation(event);
            } catch (ClassCastException ignored) {}
        }
        super.drop(event);
    }

    @Override
    public boolean performDrop(Object data) {
        if (dropTarget == null || data == null || !(data instanceof String)) {
            return false;
        }
        if (dropLocation == LOCATION_NONE) {
            return false;
        }
        List<UUID> ids = new ArrayList<>();
        // Example: "a_b" gives two UUIDs. Any part that is not a valid UUID is logged and rejects
        // the drop.
        for (String idString : data.toString().split("_")) {
            try {
                ids.add(UUID.fromString(idString));
            } catch (IllegalArgumentException e) {
                Logger.error(e);
                return false;
            }
        }

        // A string made only of underscores splits into no parts, which leaves the list empty.
        if (ids.isEmpty()) {
            return false;
        }
        // validate each dragged node against the drop target
        for (UUID id : ids) {
            if (Objects.equals(id, dropTarget.getId())) {
                return false; // dropped onto itself
            }
            AbstractConnectionNode droppedNode = owner.findConnectionById(id);
            if (droppedNode == null) {
                return false;
            }
            // For a restricted node only the feature check applies. The "already a child of the
            // target" check runs only for unrestricted nodes.
            if (owner.getLicense().isRestricted(droppedNode)) {
                // restricted nodes can only be dragged when the feature is available
                if (!owner.isFeatureAvailable("drag-connection")) {
                    return false;
                }
            } else if (dropLocation == LOCATION_ON && Objects.equals(dropTarget.getId(), droppedNode.getParentId())) {
                // already a child of the target
                return false;
            }
            try {
                // Rejects a group drop when isDescendant relates the target to the dragged group.
                // An IllegalStateException from that check also rejects the drop.
                if (droppedNode.isGroup() && owner.isDescendant(dropTarget, droppedNode)) {
                    return false;
                }
            } catch (IllegalStateException e) {
                return false;
            }

            if (droppedNode.isGroup()) {
                // check for same name at new location
                UUID newParent;
                // ON a group, or AFTER an expanded one (its first child), nests the node inside
                // it. ON a connection, or BEFORE or AFTER anything else, puts it at the target's level.
                if (dropLocation == LOCATION_ON) {
                    if (dropTarget.isGroup()) {
                        newParent = dropTarget.getId();
                    } else {
                        newParent = dropTarget.getParentId();
                    }
                } else if (dropLocation == LOCATION_AFTER && owner.treePanel.treeViewer.getExpandedState(dropTarget)) {
                    newParent = dropTarget.getId();
                } else {
                    newParent = dropTarget.getParentId();
                }
                // Names are compared only when the parent changes. A move within the same level
                // keeps an already unique name.
                if (!Objects.equals(newParent, droppedNode.getParentId())) {
                    if (owner.isNameTaken(newParent, droppedNode.getName())) {
                        MessageDialog.openInformation(
                                owner.getShell(),
                                "Rename Connection Group",
                                "A group by the name of '" + droppedNode.getName() + "' already exists at this level."
                        );
                        return false;
                    }
                }
            }
        }
        // a restricted target only accepts drops when the feature is available
        if (owner.getLicense().isRestricted(dropTarget) && !owner.isFeatureAvailable("drop-connection")) {
            return false;
        }
        DropPosition dropPosition;
        // An AFTER drop on an expanded node becomes AS_FIRST_CHILD, matching the parent chosen for
        // the name check. Any other location value falls back to ON.
        if (dropLocation == LOCATION_BEFORE) {
            dropPosition = DropPosition.BEFORE;
        } else if (dropLocation == LOCATION_ON) {
            dropPosition = DropPosition.ON;
        } else if (dropLocation == LOCATION_AFTER) {
            if (owner.treePanel.treeViewer.getExpandedState(dropTarget)) {
                dropPosition = DropPosition.AS_FIRST_CHILD;
            } else {
                dropPosition = DropPosition.AFTER;
            }
        } else {
            dropPosition = DropPosition.ON;
        }
        owner.getManager().moveConnections(
                dropTarget,
                ids,
                dropPosition
        );
        return true;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        if (target == null) {
            return false;
        }
        try {
            // A target that is not a connection node fails the cast, so the drop is refused.
            dropTarget = (AbstractConnectionNode) target;
            return true;
        } catch (ClassCastException ignored) {
        }
        return false;
    }
}
