package t3.dataman.gui.filter;

/**
 * A control that holds a filter bar.
 */
public interface FilterBarHost {
}
