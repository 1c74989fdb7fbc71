/*
 * Collects a login code pasted by the user and submits it to LoginService without closing the
 * dialog right away. While the asynchronous submission runs, the OK button is disabled and the
 * error is hidden. Success closes the dialog; failure re-enables OK and shows the red error label.
 * Cancel keeps the default BaseDialog behavior.
 */
package t3.common.lic.dialog;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.account.LoginService;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;

public class LoginCodeDialog extends BaseDialog {
    private Text codeField = null;
    private Label errorLabel = null;

    private final LoginService loginService;

    public LoginCodeDialog(Shell parent, LoginService service) {
        super(parent);

        loginService = service;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Paste login code here");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite panel = (Composite) super.createDialogArea(parent);

        panel.setLayout(LayoutBuilder.plain().columns(1).equalWidth(false).marginSize(5, 5).spacing(5, 5).build());

        codeField = new Text(panel, SWT.BORDER);
        // Fills the row with a preferred width of 200 pixels.
        codeField.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(200, SWT.DEFAULT).build());

        errorLabel = new Label(panel, SWT.NONE);
        errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
        errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        // Created hidden. It appears only after a failed submission and is hidden again at the
        // start of each new attempt.
        errorLabel.setVisible(false);

        return panel;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // OK is handled here instead of in super.buttonPressed, so the dialog stays open until the
        // submission result arrives.
        if (buttonId == IDialogConstants.OK_ID) {
            String code = codeField.getText().trim();

            // A blank or whitespace-only code is ignored without any feedback.
            if (code.isEmpty()) {
                return;
            }

            Button okButton = getButton(IDialogConstants.OK_ID);
            // Disabling OK prevents a second submission while one is pending. It is re-enabled
            // only when a submission fails.
            okButton.setEnabled(false);
            errorLabel.setVisible(false);

            CompletableFuture<Void> response = loginService.submitCode(code);
            // The future may complete off the UI thread, so widget access is sent back to the UI
            // thread, and skipped once the dialog has been cancelled.
            response.whenComplete((v, t) -> {
                if (t == null) {
                    WidgetUtils.runOnUi(this::close);
                } else {
                    WidgetUtils.runOnUi(() -> {
                        if (okButton.isDisposed()) {
                            return;
                        }
                        okButton.setEnabled(true);
                        errorLabel.setVisible(true);
                    });
                }
            });

        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        getShell().setMinimumSize(getShell().getSize());
    }
}
