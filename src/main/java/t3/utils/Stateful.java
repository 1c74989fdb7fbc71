package t3.utils;

import t3.utils.state.SubTab;

/**
 * A tab whose state is saved with the main window when the program closes and restored at the next start.
 */
public interface Stateful extends SubTab {

    /** True when the tab's state is to be saved now. */
    boolean isStateful();
}
