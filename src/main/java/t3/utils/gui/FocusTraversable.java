package t3.utils.gui;

/**
 * A tab whose parts the keyboard focus moves through before it leaves the tab.
 */
public interface FocusTraversable {

    /** Puts the focus state back to the tab itself. */
    void resetFocusState();

    /** @return true when the focus moved to the previous part inside the tab */
    boolean traverseToPrevious();

    /** @return true when the focus moved to the next part inside the tab */
    boolean traverseToNext();
}
