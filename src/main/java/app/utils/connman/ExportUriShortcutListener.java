/*
 * Forwards every selection event to the owner's exportUri, the same call ExportUriActionListener
 * makes, so both routes reach one URI export path.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shortcut form that calls exportUri, like ExportUriActionListener.
 */
class ExportUriShortcutListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    ExportUriShortcutListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportUri();
    }
}
