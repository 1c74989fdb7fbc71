/*
 * When selected, asks the owner to connect through connectSelected; TreeDoubleClickListener makes
 * the same call on a double-click.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenItemListener extends SelectionAdapter {
    final AbstractConnectionManager owner;

    OpenItemListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.connectSelected();
    }
}
