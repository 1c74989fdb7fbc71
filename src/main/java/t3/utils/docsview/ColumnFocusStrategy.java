package t3.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;

/**
 * Highlights the focused cell of a field table, so the current column shows.
 */
public class ColumnFocusStrategy extends FocusCellOwnerDrawHighlighter {

    public ColumnFocusStrategy(ColumnViewer viewer) {
        super(viewer);
    }
}
