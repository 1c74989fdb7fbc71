package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected row of the fields or weights table one place up.
 */
class MoveUpListener extends SelectionAdapter {

	final Object owner;

	MoveUpListener(IndexFieldsSubTab fieldsTab) {
		this.owner = fieldsTab;
	}

	MoveUpListener(TextOptionsSubTab textOptionsTab) {
		this.owner = textOptionsTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		RowMover.selectAndMove(owner, -1);
	}
}
