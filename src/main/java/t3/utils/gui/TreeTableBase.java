package t3.utils.gui;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

import t3.utils.actions.ActionBinder;
import t3.utils.actions.ActionId;
import t3.utils.actions.ActionRegistry;

/**
 * A composite holding one table and its viewer. Subclasses make both in
 * {@link #createControl(Composite, boolean)}, which gets this composite as the parent, so they may
 * give it a {@code TableColumnLayout}.
 */
public abstract class TreeTableBase extends Composite {

    protected Table table;
    protected TableViewer viewer;

    /** Makes a table without check boxes. */
    public TreeTableBase(Composite parent) {
        this(parent, false);
    }

    /** Makes a table, with a check box on each row when {@code checkboxes} is set. */
    public TreeTableBase(Composite parent, boolean checkboxes) {
        this(parent, checkboxes, false, false);
    }

    /**
     * @param checkboxes whether each row has a check box
     * @param linesVisible whether the table draws grid lines between the cells
     * @param isPrimary  whether the table takes the keyboard focus once made
     */
    public TreeTableBase(Composite parent, boolean checkboxes, boolean linesVisible, boolean isPrimary) {
        super(parent, SWT.NONE);
        createControl(this, checkboxes);
        if (table != null) {
            table.setHeaderVisible(true);
            table.setLinesVisible(linesVisible);
            if (isPrimary) {
                table.setFocus();
            }
        }
    }

    /**
     * Makes the table and its viewer in the parent, into {@link #table} and {@link #viewer}.
     */
    protected abstract void createControl(Composite parent, boolean showCheckboxes);

    /**
     * Binds the select-all action to selecting every row.
     */
    protected void registerSelectAllAction() {
        ActionBinder binder = new ActionBinder();
        binder.bind(ActionId.GENERAL_SELECT_ALL).to(table::selectAll);
        ActionRegistry.register(getActionControl(), binder);
    }

    /** @return the control that receives the keyboard actions: the table */
    public Control getActionControl() {
        return table;
    }

    public Table getTable() {
        return table;
    }

    public TableViewer getViewer() {
        return viewer;
    }

    /** @return the table */
    public Control getControl() {
        return table;
    }
}
