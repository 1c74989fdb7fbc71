/*
 * On a mouse double-click, asks the owner to connect through connectSelected; OpenItemListener
 * makes the same call on selection.
 */
package app.utils.connman;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TreeDoubleClickListener extends MouseAdapter {
    final AbstractConnectionManager owner;

    TreeDoubleClickListener(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.connectSelected();
    }
}
