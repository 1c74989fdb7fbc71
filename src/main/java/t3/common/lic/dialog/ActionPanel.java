/*
 * Builds the account row's panel: a status line with the signed-in e-mail, then push buttons whose
 * clicks run callbacks set later through the setters. The session is read once, in the
 * constructor. Both the label text and whether a sign-in button appears reflect that moment until
 * the panel is built again. Sign-out, refresh and import do nothing here beyond calling their
 * callbacks.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.common.account.AccountService;
import t3.common.account.AccountSession;

/**
 * Panel of the account row: signs in with a login code or signs out, refreshes the licence info and
 * imports a licence key.
 */
class ActionPanel extends Composite {

    /**
     * Each callback is null until its setter is called; a click before then does nothing, because
     * run skips null.
     */
    private Runnable onSignOut;
    private Runnable onRefresh;
    private Runnable onImport;

    public ActionPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));

        AccountService accountService = new AccountService();
        // A null session means nobody is signed in; it decides the label text and whether the
        // sign-in button is added.
        AccountSession session = accountService.getSession();

        Label status = new Label(this, SWT.WRAP);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        status.setText(session == null ? "You are not signed in to your account." : "Signed in as " + session.getEmail());

        if (session == null) {
            addButton("Sign in with a login code...", () -> {
                LoginCodeDialog dialog = new LoginCodeDialog(getShell(), accountService.getLoginService());
                // The refresh callback runs only when the login-code dialog closes with OK; a
                // cancel leaves the panel as it is.
                if (dialog.open() == Window.OK) {
                    run(onRefresh);
                }
            });
        }
        // Sign out is added whether or not a session exists.
        addButton("Sign out", () -> run(onSignOut));
        addButton("Refresh license info", () -> run(onRefresh));
        addButton("Import license key...", () -> run(onImport));
    }

    private void addButton(String text, Runnable action) {
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        // The action runs on every Selection event, on the SWT UI thread.
        button.addListener(SWT.Selection, e -> action.run());
    }

    private static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    public void setOnSignOut(Runnable onSignOut) {
        this.onSignOut = onSignOut;
    }

    public void setOnRefresh(Runnable onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void setOnImport(Runnable onImport) {
        this.onImport = onImport;
    }
}
