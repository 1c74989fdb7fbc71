/*
 * When selected, calls the owner's cloneConnection and performs no checks of its own;
 * DuplicateShortcutListener makes the same call.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateActionListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    DuplicateActionListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.cloneConnection();
    }
}
