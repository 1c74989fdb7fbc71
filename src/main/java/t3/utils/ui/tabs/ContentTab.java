package t3.utils.ui.tabs;

import org.eclipse.swt.custom.CTabItem;

/**
 * One tab of a {@link ContentTabFolder}; its control is the tab's content.
 */
public class ContentTab extends CTabItem {

    public ContentTab(ContentTabFolder parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // subclassing CTabItem is allowed
    }
}
