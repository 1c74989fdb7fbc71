package t3.utils.gui;

/**
 * Told when the text of a {@link FilterText} changes.
 */
@FunctionalInterface
public interface FilterListener {

    void filterChanged();
}
