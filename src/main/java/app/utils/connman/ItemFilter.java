package app.utils.connman;

/** Predicate over tree items. */
public interface ItemFilter {

    /**
     * Returns true if the item passes this filter.
     */
    boolean accepts(Object item);
}
