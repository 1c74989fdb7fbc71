/*
 * Context menu Remove action: calls the owning view's removeFields through the ContextMenuListener
 * that created this item.
 */
package t3.export.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter {
    
    final ContextMenuListener owner;

    RemoveSelectionListener(ContextMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.view.removeFields();
    }

}
