package t3.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Modal message boxes: information, warning, error and questions with chosen buttons. A message
 * may hold {@code <a>} links, which open in the system browser or mail program.
 */
public final class MessageBoxes {

    /** Data key under which a box's id is kept on its shell. */
    public static final String ID_KEY = "t3.messagebox.id";

    private MessageBoxes() {
    }

    /** Shows an information box with an OK button. */
    public static void showMessage(Shell shell, String title, String message) {
        show(shell, title, message, MessageDialog.INFORMATION);
    }

    /**
     * Shows an information box; the throwable, if not null, is logged and its message added.
     */
    public static void showMessage(Shell shell, String title, String message, Throwable th) {
        show(shell, title, withCause(message, th), MessageDialog.INFORMATION);
    }

    /** Shows an information box with an OK button. */
    public static void showInfo(Shell shell, String title, String message) {
        showMessage(shell, title, message);
    }

    /** Shows a warning box with an OK button. */
    public static void showWarning(Shell shell, String title, String message) {
        show(shell, title, message, MessageDialog.WARNING);
    }

    /** Shows an error box with an OK button. */
    public static void showError(Shell shell, String title, String message) {
        show(shell, title, message, MessageDialog.ERROR);
    }

    /** Shows an error box for the throwable, which is logged. */
    public static void showError(Shell shell, String title, Throwable th) {
        show(shell, title, withCause(null, th), MessageDialog.ERROR);
    }

    /** Shows an error box with the message and the throwable's, which is logged. */
    public static void showError(Shell shell, String title, String message, Throwable th) {
        show(shell, title, withCause(message, th), MessageDialog.ERROR);
    }

    /**
     * Asks a question with the given buttons.
     *
     * @param kind          a {@link MessageDialog} kind, such as {@code MessageDialog.CONFIRM}
     * @param defaultButton index of the default button
     * @return the index of the button pressed; -1 when the box is closed otherwise
     */
    public static int open(Shell shell, String title, String message, int kind, String[] buttons, int defaultButton) {
        return new LinkMessageDialog(shell, title, message, kind, buttons, defaultButton, null).open();
    }

    /**
     * Asks a question whose body the content function builds.
     *
     * @param content       builds the body in the composite given
     * @param kind          a {@link MessageDialog} kind
     * @param id            names the box; kept on its shell under {@link #ID_KEY}
     * @param defaultButton index of the default button
     * @param cancelButton  index returned when the box is closed without a button
     * @return the index of the button pressed
     */
    public static int open(Shell shell, String title, Function<Composite, Control> content, int kind, String id,
            String[] buttons, int defaultButton, int cancelButton) {
        LinkMessageDialog dialog = new LinkMessageDialog(shell, title, null, kind, buttons, defaultButton, content);
        dialog.id = id;
        int result = dialog.open();
        return result < 0 ? cancelButton : result;
    }

    private static void show(Shell shell, String title, String message, int kind) {
        new LinkMessageDialog(shell, title, message, kind, new String[] { IDialogConstants.OK_LABEL }, 0, null).open();
    }

    private static String withCause(String message, Throwable th) {
        if (th == null) {
            return message == null ? "" : message;
        }
        Logger.error(th, message == null ? "Error" : message);
        String cause = th.getMessage() != null ? th.getMessage() : th.getClass().getSimpleName();
        return message == null || message.isEmpty() ? cause : message + "\n\n" + cause;
    }

    /**
     * A message dialog whose message is a {@link Link} when it holds {@code <a>} markup, or whose
     * body comes from a content function.
     */
    private static final class LinkMessageDialog extends MessageDialog {

        private final String text;
        private final Function<Composite, Control> content;
        private String id;

        LinkMessageDialog(Shell shell, String title, String message, int kind, String[] buttons, int defaultButton,
                Function<Composite, Control> content) {
            super(shell, title, null, hasLinks(message) ? null : message, kind, defaultButton, buttons);
            this.text = message;
            this.content = content;
        }

        private static boolean hasLinks(String message) {
            return message != null && message.contains("<a");
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            if (id != null) {
                shell.setData(ID_KEY, id);
            }
        }

        @Override
        protected Control createCustomArea(Composite parent) {
            if (content != null) {
                return content.apply(parent);
            }
            if (hasLinks(text)) {
                Link link = new Link(parent, SWT.WRAP);
                link.setText(text);
                GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
                data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
                link.setLayoutData(data);
                link.addListener(SWT.Selection, e -> {
                    if (e.text != null && !e.text.isEmpty()) {
                        Program.launch(e.text);
                    }
                });
                return link;
            }
            return null;
        }
    }
}
