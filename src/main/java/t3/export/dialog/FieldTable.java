package t3.export.dialog;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The checked list of fields to export. The model (ExportField) outlives the widgets, so the
 * enabled names can be read after the dialog has closed.
 */
class FieldTable {

    private final List model;
    final CheckboxTableViewer viewer;

    FieldTable(Composite parent, List fields) {
        this.model = ExportField.fromNames(fields);

        Label label = new Label(parent, SWT.NONE);
        label.setText("Fields");

        viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 120;
        viewer.getTable().setLayoutData(data);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new FieldLabelProvider(this));
        viewer.setInput(model);
        viewer.setAllChecked(true);
        viewer.addCheckStateListener(event -> ((ExportField) event.getElement()).setEnabled(event.getChecked()));
    }

    List getEnabledNames() {
        return ExportField.enabledNames(model);
    }
}
