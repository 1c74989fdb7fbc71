package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageBoxes;

class SparseSelectionListener extends SelectionAdapter {
	final IndexFieldsSubTab owner;

	SparseSelectionListener(IndexFieldsSubTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Warns only when sparse is switched on while indexTab.isPartialIndexEnabled() is true. The
		// warning does not undo the selection.
		if (owner.sparseButton.getSelection() && owner.indexTab.isPartialIndexEnabled()) {
			MessageBoxes.showWarning(owner.getShell(), "Sparse Index",
					"You also have the \"partial index\" option selected.\n\n"
							+ "Please note that you cannot combine sparse and partial indices.");
		}
		owner.loadFromTab(owner.indexTab);
	}
}
