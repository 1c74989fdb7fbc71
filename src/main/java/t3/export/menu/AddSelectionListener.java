/*
 * Context menu Add action: calls the owning view's addFields through the ContextMenuListener that
 * created this item.
 */
package t3.export.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSelectionListener extends SelectionAdapter {

    final ContextMenuListener owner;

    AddSelectionListener(ContextMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.view.addFields();
    }

}
