/*
 * Context-menu action that removes the single selected field. It delegates to the sub-tab's
 * removeSelectedField, which does nothing unless exactly one field row is selected.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldListener extends SelectionAdapter {
    final FieldMenuListener menuListener;

    RemoveFieldListener(FieldMenuListener fieldMenuListener) {
        menuListener = fieldMenuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.subTab.removeSelectedField();
    }
}
