/*
 * Forwards every selection event to the owner's exportSelected, the same call ExportActionListener
 * makes, so both routes reach one export path.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shortcut form that calls exportSelected, like ExportActionListener.
 */
class ExportShortcutListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    ExportShortcutListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportSelected();
    }
}
