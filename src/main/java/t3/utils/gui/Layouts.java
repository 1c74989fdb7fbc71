package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * Makes layouts.
 */
public final class Layouts {

    private Layouts() {
    }

    /** @return SWT's default grid layout with the given number of columns, as {@link GridLayoutFactory#columns(int)} */
    public static GridLayout columns(int numColumns) {
        return GridLayoutFactory.columns(numColumns);
    }
}
