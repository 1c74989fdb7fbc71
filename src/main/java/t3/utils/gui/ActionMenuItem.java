package t3.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.actions.ActionId;

/**
 * A menu item that may be bound to an {@link ActionId}; it then shows the action's key beside its
 * text.
 */
public class ActionMenuItem extends MenuItem {

    private String label = "";
    private ActionId action;

    public ActionMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // subclassing MenuItem is allowed here: only the text is changed
    }

    /** Binds the item to the action and shows the action's key. */
    public void setAction(ActionId action) {
        this.action = action;
        updateLabel();
    }

    @Override
    public void setText(String text) {
        this.label = text == null ? "" : text;
        updateLabel();
    }

    /**
     * Shows the text, followed by the key of the bound action, if any.
     */
    public void updateLabel() {
        if (action == null) {
            super.setText(label);
        } else {
            super.setText(label + "\t" + LegacyActionTools.convertAccelerator(action.getAccelerator()));
        }
    }
}
