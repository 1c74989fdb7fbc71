package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageBoxes;

/**
 * Selection listener for the validate button.
 * hasErrors() does local validation and displays any errors that it finds.
 */
class PartialIndexValidateListener extends SelectionAdapter
{
	final IndexPartialIndexOptionsSubTab tab;

	PartialIndexValidateListener(IndexPartialIndexOptionsSubTab parent)
	{
		super();
		tab = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0)
	{
		// On failure hasErrors has already shown its own dialog, so here the editor just gets
		// focus for correction.
		if (!tab.hasErrors())
		{
			String msg = "Partial filter expression is valid";
			MessageBoxes.showMessage(tab.getShell(), "JSON Validation", msg);
		}
		else
		{
			tab.filterEditor.setFocus();
		}
	}
}
