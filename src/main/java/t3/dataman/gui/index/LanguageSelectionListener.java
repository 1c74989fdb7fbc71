/*
 * Handles a selection in the default-language combo. It runs loadFromTab with the parent tab and
 * then notifyStateChanged, so listeners hear of the change only after loadFromTab has run.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LanguageSelectionListener extends SelectionAdapter {
    final IndexCreateTab parentTab;
    final TextOptionsSubTab subTab;

    LanguageSelectionListener(TextOptionsSubTab textOptionsSubTab,
                              IndexCreateTab indexCreateTab) {
        subTab = textOptionsSubTab;
        parentTab= indexCreateTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        subTab.loadFromTab(parentTab);
        subTab.notifyStateChanged();
    }
}
