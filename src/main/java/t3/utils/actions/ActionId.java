package t3.utils.actions;

import org.eclipse.swt.SWT;

/**
 * The keyboard actions of the program, each with its key (an SWT accelerator: modifiers | key).
 */
public enum ActionId {
    /** Run the selected item (open, connect): Enter. */
    GENERAL_DEFAULT_ACTION(SWT.CR),
    /** Check the selected items: Insert. */
    GENERAL_CHECK_ITEM(SWT.INSERT),
    /** Remove the selected items: Delete. */
    GENERAL_REMOVE_ITEM(SWT.DEL),
    /** Select every item: Ctrl+A (Command+A on the Mac). */
    GENERAL_SELECT_ALL(SWT.MOD1 | 'a'),
    /** Open the find field: Ctrl+F (Command+F on the Mac). */
    FIND_REPLACE_OPEN_FIND(SWT.MOD1 | 'f');

    private final int accelerator;

    ActionId(int accelerator) {
        this.accelerator = accelerator;
    }

    /** @return the SWT accelerator of the action's key */
    public int getAccelerator() {
        return accelerator;
    }
}
