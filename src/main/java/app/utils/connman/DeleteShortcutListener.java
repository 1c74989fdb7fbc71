/*
 * When selected, calls the owner's deleteConnections and performs no checks of its own;
 * DeleteActionListener makes the same call.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteShortcutListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    DeleteShortcutListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.deleteConnections();
    }
}
