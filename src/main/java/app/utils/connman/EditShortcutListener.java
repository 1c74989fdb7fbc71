/*
 * When selected, calls the owner's editConnection and performs no checks of its own;
 * EditActionListener makes the same call.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditShortcutListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    EditShortcutListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editConnection();
    }
}
