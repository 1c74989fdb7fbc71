/*
 * On selection, switches the view's tab folder to the tab at index 1, the second tab.
 */
package t3.export.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectTabListener extends SelectionAdapter {

    final ExportView view;

    SelectTabListener(ExportView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.tabFolder.setSelection(1);
    }
}
