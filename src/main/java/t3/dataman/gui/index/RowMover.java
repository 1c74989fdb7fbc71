/*
 * Reorders rows in two kinds of table. For the fields tab it moves the row's element through the
 * JFace viewer and then reloads the tab from the index tab. For the text options tab it removes
 * the SWT item, has the tab reinsert the node and then notifies a state change. Both paths first
 * pass canMove, so an out-of-range or unchanged position does nothing. selectAndMove turns a
 * one-row selection plus a delta into such a move.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.DocumentNode;
import t3.utils.swt.WidgetUtils;

/**
 * Moves a row of the fields or weights table to another position and writes the new order into
 * the index model.
 */
final class RowMover {

	private RowMover() {
	}

	static void move(IndexFieldsSubTab tab, int from, int to) {
		Table table = tab.fieldTable;
		if (!canMove(table, from, to)) {
			return;
		}
		Object element = table.getItem(from).getData();
		tab.tableViewer.remove(element);
		tab.tableViewer.insert(element, to);
		table.setSelection(to);
		tab.loadFromTab(tab.indexTab);
	}

	static void move(TextOptionsSubTab tab, int from, int to) {
		Table table = tab.fieldTable;
		if (!canMove(table, from, to) || !(table.getItem(from).getData() instanceof DocumentNode)) {
			return;
		}
		DocumentNode node = (DocumentNode) table.getItem(from).getData();
		table.remove(from);
		tab.insertField(node, to);
		table.setSelection(to);
		tab.notifyStateChanged();
	}

	static int selectedIndex(Table table) {
		if (WidgetUtils.isDisposed(table) || table.getSelectionCount() != 1) {
			return -1;
		}
		return table.getSelectionIndex();
	}

	private static boolean canMove(Table table, int from, int to) {
		if (WidgetUtils.isDisposed(table)) {
			return false;
		}
		int count = table.getItemCount();
		// Example: with 3 rows, moving the last row down asks for 2 to 3, which fails the to <
		// count test and leaves the table as it was.
		return from >= 0 && from < count && to >= 0 && to < count && from != to;
	}

	static void selectAndMove(Object owner, int delta) {
		if (owner instanceof IndexFieldsSubTab) {
			IndexFieldsSubTab tab = (IndexFieldsSubTab) owner;
			// With no selection or several selected rows this is -1, which canMove rejects, so the
			// button does nothing.
			int from = selectedIndex(tab.fieldTable);
			move(tab, from, from + delta);
		} else if (owner instanceof TextOptionsSubTab) {
			TextOptionsSubTab tab = (TextOptionsSubTab) owner;
			int from = selectedIndex(tab.fieldTable);
			move(tab, from, from + delta);
		}
	}
}
