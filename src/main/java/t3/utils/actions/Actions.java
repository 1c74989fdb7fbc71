package t3.utils.actions;

import t3.utils.gui.ActionMenuItem;

/**
 * The general actions, and the binding of menu items to actions so that they show the action's key.
 */
public final class Actions {

    private Actions() {
    }

    /** @return the action that runs the selected item (Enter) */
    public static ActionId defaultAction() {
        return ActionId.GENERAL_DEFAULT_ACTION;
    }

    /** @return the action that checks the selected items */
    public static ActionId checkAction() {
        return ActionId.GENERAL_CHECK_ITEM;
    }

    /**
     * Binds the menu item to the action: it shows the action's key beside its text.
     */
    public static void bind(ActionMenuItem item, ActionId action) {
        item.setAction(action);
    }

    /** Binds the menu item to the action, as {@link #bind(ActionMenuItem, ActionId)}. */
    public static void attach(ActionMenuItem item, ActionId action) {
        bind(item, action);
    }

    /** Binds the menu item to the action, as {@link #bind(ActionMenuItem, ActionId)}. */
    public static void bindMenuItem(ActionMenuItem item, ActionId action) {
        bind(item, action);
    }
}
