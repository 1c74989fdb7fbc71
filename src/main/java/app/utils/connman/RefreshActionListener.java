package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting this item calls exportSelected on the owner.
 */
class RefreshActionListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    RefreshActionListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportSelected();
    }
}
