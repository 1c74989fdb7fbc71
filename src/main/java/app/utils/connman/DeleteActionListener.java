/*
 * When selected, calls the owner's deleteConnections and performs no checks of its own;
 * DeleteShortcutListener makes the same call.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteActionListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    DeleteActionListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.deleteConnections();
    }
}
