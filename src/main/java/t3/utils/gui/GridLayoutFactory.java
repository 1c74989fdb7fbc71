package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * Makes grid layouts.
 */
public final class GridLayoutFactory {

    private GridLayoutFactory() {
    }

    /** @return SWT's default grid layout with the given number of columns of their own widths */
    public static GridLayout columns(int numColumns) {
        return new GridLayout(numColumns, false);
    }
}
