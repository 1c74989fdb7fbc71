/*
 * A panel with a caption, a push button and a wrapping result label. Pressing the button calls
 * requestTrialExtension on a new LicenseServerStandIn. When that call returns normally, the
 * onChanged callback runs if one is set. When it throws an IOException, the exception's message is
 * shown in the label.
 */
package t3.common.lic.ui.dialog.trial;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.stubs.LicenseServerStandIn;

/**
 * Panel of the licence dialog that asks the licence server for an extended trial; it shows the
 * server's answer and runs the change action when an extension is granted.
 */
public class TrialExtensionDialog extends Composite {

    private final Label result;
    /**
     * The callback given to setOnChanged. While it is null, a successful request runs nothing
     * further.
     */
    private Runnable onChanged;

    public TrialExtensionDialog(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));

        Label caption = new Label(this, SWT.WRAP);
        caption.setText("Need more time to evaluate? Request an extended trial license.");
        caption.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Button request = new Button(this, SWT.PUSH);
        request.setText("Request trial extension");

        result = new Label(this, SWT.WRAP);
        result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        request.addListener(SWT.Selection, e -> requestExtension());
    }

    public void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    private void requestExtension() {
        try {
            new LicenseServerStandIn().requestTrialExtension();
            if (onChanged != null) {
                onChanged.run();
            }
        } catch (IOException ex) {
            result.setText(ex.getMessage());
            // Lays out the children again so the wrapping label gets room for its new, possibly
            // longer text.
            layout(true);
        }
    }
}
