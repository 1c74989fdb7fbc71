/*
 * Decides which viewer events open a cell editor: the JFace editor support asks
 * isEditorActivationEvent about each candidate event and starts editing only when it returns true.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/**
 * Starts cell editing on a double click, on Enter or F2, while tabbing between cells, and when the
 * program asks.
 */
public class EditorActivationStrategy extends ColumnViewerEditorActivationStrategy {

    public EditorActivationStrategy(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        switch (event.eventType) {
        case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
        case ColumnViewerEditorActivationEvent.TRAVERSAL:
        case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
            return true;
        // A key press opens the editor only for Return, keypad Enter or F2; any other key,
        // including typed characters, gets false.
        case ColumnViewerEditorActivationEvent.KEY_PRESSED:
            return event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR || event.keyCode == SWT.F2;
        default:
            return false;
        }
    }
}
