package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected row of the fields or weights table one place down.
 */
class MoveDownListener extends SelectionAdapter {

	final Object owner;

	MoveDownListener(IndexFieldsSubTab fieldsTab) {
		this.owner = fieldsTab;
	}

	MoveDownListener(TextOptionsSubTab textOptionsTab) {
		this.owner = textOptionsTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		RowMover.selectAndMove(owner, 1);
	}
}
