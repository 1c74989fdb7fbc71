/*
 * When selected, calls the owner's cloneConnection and performs no checks of its own;
 * DuplicateActionListener makes the same call.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateShortcutListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    DuplicateShortcutListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.cloneConnection();
    }
}
