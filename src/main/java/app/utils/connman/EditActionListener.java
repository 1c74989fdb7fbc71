/*
 * When selected, calls the owner's editConnection and performs no checks of its own;
 * EditShortcutListener makes the same call.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditActionListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    EditActionListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editConnection();
    }
}
