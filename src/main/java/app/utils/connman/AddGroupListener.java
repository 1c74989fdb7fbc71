/*
 * Asks for a group name in an input dialog and adds a group under the folder implied by the
 * current tree selection. The name is trimmed and escaped before both the duplicate check and the
 * add, so the stored string is the one that was checked. A name already used at that level only
 * shows a notice. Otherwise the manager adds the group and, when logging is enabled, writes an
 * activity entry.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.UUID;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.StringChecks;
import t3.utils.features.FeatureFlags;
import t3.utils.text.EscapeHelper;

class AddGroupListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    AddGroupListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The validator returns a non-null empty message for blank or whitespace-only text, which
        // keeps OK disabled in an InputDialog without showing any error text.
        InputDialog input = new InputDialog(
                owner.getShell(),
                "Add Connection Group",
                "Please enter your connection group name",
                "",
                s -> s.trim().isEmpty() ? "" : null
        );
        int retCode = input.open();
        if (retCode != Window.OK) {
            return;
        }

        String value = input.getValue();
        if (StringChecks.isBlank(value)) {
            return;
        }
        String groupName = EscapeHelper.NAME_ESCAPER.escape(value.trim());
        // A selected group becomes the parent, and a selected connection gives its own parent so
        // the new group becomes its sibling. No selection leaves null, the root.
        UUID parentId = null; // default to root folder
        AbstractConnectionNode selection = owner.getSelectedConnection();
        if (selection != null) {
            if (selection.isGroup()) {
                parentId = selection.getId();
            } else {
                parentId = selection.getParentId();
            }
        }
        // The check uses the escaped name, so two inputs that escape to the same text count as
        // duplicates.
        if (owner.isNameTaken(parentId, groupName)) {
            MessageDialog.openInformation(
                    owner.getShell(),
                    "Add Connection Group",
                    "A group by the name of '" + groupName + "' already exists at this level."
            );
        } else {
            owner.getManager().addGroup(groupName, parentId);
            if (FeatureFlags.isLoggingEnabled()) {
                ActivityLogger.log(ZonedDateTime.now(), "Connection Manager", groupName, "New Group", retCode == Window.OK);
            }
        }
    }
}
