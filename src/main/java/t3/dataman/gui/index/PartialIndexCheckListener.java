package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageBoxes;

/**
 * Selection listener for the check box of the partial index tab.
 */
class PartialIndexCheckListener extends SelectionAdapter
{
	final IndexPartialIndexOptionsSubTab tab;

	PartialIndexCheckListener(IndexPartialIndexOptionsSubTab parent)
	{
		super();
		tab = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0)
	{
		// The editor is editable only while the box is checked.
		tab.filterEditor.setEnabled(tab.partialCheckBox.getSelection());

		// The warning appears only when the box becomes checked and the parent reports the sparse
		// option selected.
		if (  tab.partialCheckBox.getSelection() 
			&& tab.indexTab.isSparseSelected())
		{
			String msg = "You also have the \"sparse\" option selected.\n\n"
					        +  "Please note that you cannot combine sparse and partial indices.";
			MessageBoxes.showWarning(tab.getShell(), "Partial Index", msg);
		}

		// The model is updated before listeners are notified.
		tab.loadFromTab(tab.indexTab);
		tab.onChange();
	}
}
