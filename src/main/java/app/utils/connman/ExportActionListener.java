/*
 * Widget selection listener that forwards every selection to the owning connection manager's
 * exportSelected; the event is ignored and the owner is its only state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting this item calls exportSelected on the owner.
 */
class ExportActionListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    ExportActionListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportSelected();
    }
}
