package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting this item calls exportUri on the owner.
 */
class ConnectActionListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    ConnectActionListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportUri();
    }
}
