package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the import dialog on the group of the selected node (openImportDialog).
 */
class ImportConnectionsListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    ImportConnectionsListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // When import-connections is blocked, nothing happens and no message is shown here.
        if (!owner.isActionBlocked("import-connections")) {
            owner.openImportDialog(owner.getSelectedConnection());
        }
    }
}
