package t3.utils.docsview;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.widgets.Table;

/**
 * Table viewer of document fields that keeps the focus cell manager it is given.
 */
public class FieldTableViewer extends TableViewer {

    private TableViewerFocusCellManager focusCellManager;

    public FieldTableViewer(Table table) {
        super(table);
    }

    public void setFocusCellManager(TableViewerFocusCellManager manager) {
        this.focusCellManager = manager;
    }

    public void installFocusCellManager(TableViewerFocusCellManager manager) {
        setFocusCellManager(manager);
    }
}
