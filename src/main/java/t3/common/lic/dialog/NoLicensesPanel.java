/*
 * Placeholder panel that shows a single left-aligned, vertically centered message saying there are
 * no active licenses. It fills and grabs all the space its parent gives it.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

class NoLicensesPanel extends Composite {
    public NoLicensesPanel(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(LayoutBuilder.plain().equalWidth(false).build());
        setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        Label label = new Label(this, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        label.setText("There are no active licenses");
    }
}
