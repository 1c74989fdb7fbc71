package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shortcut form that calls exportSelected, like RefreshActionListener.
 */
class RefreshShortcutListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    RefreshShortcutListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportSelected();
    }
}
