/*
 * Watches the manager's shell so the primary manager can offer to import a connection found on the
 * clipboard. Deactivation sets the shared autoSelect flag, which is true only when no child shells
 * exist. Activation prompts only while that flag is true. Each new clipboard text is examined
 * once, and only text that parses into a non-empty connection leads to the prompt. An accepted
 * import runs later on the UI thread through asyncExec.
 */
package app.utils.connman;

import java.util.List;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.ClipboardHelper;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;

class ClipboardImportShellListener extends ShellAdapter {
    final AbstractConnectionManager owner;
    final Shell shell;

    ClipboardImportShellListener(AbstractConnectionManager owner, Shell shell) {
        this.owner = owner;
        this.shell = shell;
    }

    @Override
    public void shellDeactivated(ShellEvent e) {
        Shell[] children = shell.getShells();
        // When child shells exist at deactivation, the flag turns false, so the next activation
        // reads the clipboard but shows no prompt.
        owner.autoSelect = children.length == 0;
    }

    @Override
    public void shellActivated(ShellEvent e) {
        if (!owner.isPrimaryManager()) return;
        // Any exception from reading, parsing or prompting is swallowed, and lastClipboardText
        // keeps whatever value it was already given.
        try {
            String clipboard = ClipboardHelper.getClipboardText();
            // lastClipboardText is static and shared by all managers. An unchanged clipboard never
            // prompts twice.
            if (clipboard.equals(AbstractConnectionManager.lastClipboardText)) return;

            // The text is stored before parsing, so text that fails to parse or yields an empty
            // connection is not examined again on later activations.
            AbstractConnectionManager.lastClipboardText = clipboard;
            Pair<Connection, List<String>> parsed =
                ClipboardParser.parse(clipboard);
            final Connection connection = parsed.getKey();

            final List<String> groupPath = parsed.getValue();

            if (connection == null || connection.isEmpty()) {
                return;
            }

            if (owner.autoSelect && showImportPrompt()) {
                WidgetUtils.asyncExec(
                    owner.getShell(),
                    () -> ImportService.getInstance().importConnection(
                        connection,
                        groupPath
                    )
                );
            }
        } catch (Exception ignored) {}
    }

    /**
     * Show the import prompt
     */
    private boolean showImportPrompt() {
        final Function<Composite, Control> contentProvider = createPromptContent();

        // the first button (OK) has index 0
        final int choice = MessageBoxes.open(
            shell,
            "New connection was detected",
            contentProvider,
            MessageDialog.CONFIRM,
            "create_new_connection_from_clipboard",
            new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
            0,
            1
        );
        // Only index 0 (OK) accepts; Cancel at index 1 or any other result declines the import.
        return choice == 0;
    }

    /**
     * Create the content to use for the import prompt
     *
     * @return the content to use for the import prompt
     */
    private Function<Composite, Control> createPromptContent() {
        // The function is called with the dialog's parent composite and returns a composite
        // holding one wrapping label.
        return c -> {
            final Composite composite = new Composite(c, SWT.NONE);
            composite.setLayout(LayoutBuilder.create().build());

            final Label label = new Label(composite, SWT.WRAP);
            label.setText("DocuBench detected a connection string on the clipboard.\nWould you like to import it?\n");
            // Filling and grabbing horizontal space gives the SWT.WRAP label a bounded width, so
            // long text wraps.
            label.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
            return composite;
        };
    }

}
