package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shortcut form that calls exportUri, like ConnectActionListener.
 */
class ConnectShortcutListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    ConnectShortcutListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportUri();
    }
}
