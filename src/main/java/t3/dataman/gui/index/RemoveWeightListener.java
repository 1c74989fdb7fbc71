/*
 * Handler for the "Remove Weight" button. It removes the selected field and then notifies state
 * listeners, so the notification fires even when nothing was selected.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveWeightListener extends SelectionAdapter {
    final TextOptionsSubTab subTab;

    RemoveWeightListener(TextOptionsSubTab textOptionsSubTab) {
        subTab = textOptionsSubTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        subTab.removeSelectedField();
        subTab.notifyStateChanged();
    }
}
