package t3.utils.ui.tabs;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * The folder that holds the content tabs of the main window (index, operations, compare and collection tabs).
 */
public class ContentTabFolder extends CTabFolder {

    public ContentTabFolder(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // subclassing CTabFolder is allowed
    }
}
