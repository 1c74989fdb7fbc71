/*
 * Starts an index build when the create button is pressed. It first checks the stages for errors
 * and asks for confirmation when an existing index would be dropped. It then disables the tab's
 * controls, shows progress and hands the shared model to the service, with callbacks that report
 * back to the tab.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BuildIndexSelectionListener extends SelectionAdapter {

	final IndexCreateTab tab;

	BuildIndexSelectionListener(final IndexCreateTab tab) {
		super();
		this.tab = tab;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		// stop if a stage reports errors
		if (tab.selectStageWithErrors()) {
			return;
		}

		// An index that already exists can only be changed by dropping and re-creating it, so only
		// that path asks the user to confirm.
		boolean willRecreateIndex = !tab.isAddNew;
		if (willRecreateIndex) { 
			if (tab.rebuildCancelled()) {
				return;
			}
		}

		// disable the controls while the index is built
		tab.setControlsEnabled(false);
		tab.statusLabel.setText("Building index... (You may close this tab at any time. The job will continue on the server.)");
		tab.showProgressIcon();

		// originalName gives the service the name the index last had on the server; the success
		// lambda returns null only because its functional type expects a value.
		tab.appWindow.getMongoService().buildIndex(tab.getConnection(),
				tab.collectionSelector.getDatabase(),
				tab.collectionSelector.getCollection(),
				tab.indexModel,
				willRecreateIndex,
				tab.originalName,
				(String newIndexName) -> {
						tab.onIndexBuilt(newIndexName);
						return null;
				},
				(Throwable ex) -> {
					tab.onBuildFailed(ex);
				}
		);
	}
}
