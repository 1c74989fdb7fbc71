package t3.utils.gui;

/**
 * A tab that can take part of the keyboard page traversal (Ctrl+PageUp/PageDown) for itself.
 */
public interface FocusTraversable {

    void resetFocusState();

    /**
     * @return true when the tab handled the traversal itself
     */
    boolean traverseToPrevious();

    /**
     * @return true when the tab handled the traversal itself
     */
    boolean traverseToNext();
}
