/*
 * Widget selection listener that forwards every selection to the owning manager's exportUri; the
 * event is ignored and the owner is its only state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting this item calls exportUri on the owner.
 */
class ExportUriActionListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    ExportUriActionListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportUri();
    }
}
