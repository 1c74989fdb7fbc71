package t3.utils.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tab folder of sub-tabs (for example the stages of the index tab), one item per control.
 */
public class SubTabFolder extends CTabFolder {

    public SubTabFolder(Composite parent, boolean bordered) {
        super(parent, bordered ? SWT.BORDER | SWT.TOP : SWT.TOP);
    }

    /**
     * Adds an item showing the control; the first item added is selected.
     */
    public CTabItem addTab(String text, Control control) {
        CTabItem item = new CTabItem(this, SWT.NONE);
        item.setText(text);
        item.setControl(control);
        if (getSelectionIndex() < 0) {
            setSelection(item);
        }
        return item;
    }

    /**
     * Brings the item of the control to the front and lays it out again.
     */
    public void refreshTab(Control control) {
        if (control == null || control.isDisposed()) {
            return;
        }
        for (CTabItem item : getItems()) {
            if (item.getControl() == control) {
                setSelection(item);
                control.requestLayout();
                return;
            }
        }
    }
}
