/*
 * Handles stage selection: refreshes the old stage, reloads the new one, records it as active and
 * reports a state change.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusState;

class StageTabSelectionListener extends SelectionAdapter {

	final IndexCreateTab tab;

	StageTabSelectionListener(final IndexCreateTab tab) {
		super();
		this.tab = tab;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		tab.focusState = FocusState.STAGES; 
		final CTabItem item = tab.stageFolder.getSelection();

		// An empty selection or a tab that is not a stage still sets STAGES focus but changes
		// nothing else.
		if (item == null || !(item.getControl() instanceof IndexSubTab)) {
			return;
		}
		
		final IndexSubTab stage = (IndexSubTab) item.getControl();

		tab.stageFolder.refreshTab(tab.activeStage);

		stage.loadFromServer();
		tab.activeStage = stage;
		tab.stageFolder.refreshTab(stage);
		
		tab.fireStateChanged();
	}
	
}
