package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the program's JFace dialogs. Once the dialog area and the button bar exist it calls
 * {@link #initializeContents()}, so subclasses can fill their controls and set the buttons' state.
 */
public abstract class BaseDialog extends Dialog {

    private final boolean resizable;
    private String title;

    /**
     * Makes a resizable dialog.
     */
    protected BaseDialog(Shell parentShell) {
        this(parentShell, true);
    }

    /**
     * @param resizable whether the user can resize the dialog
     */
    protected BaseDialog(Shell parentShell, boolean resizable) {
        super(parentShell);
        this.resizable = resizable;
        // Dialog's constructor asked isResizable() before the flag was set
        if (isResizable()) {
            setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        }
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    /**
     * Sets the text of the dialog's title bar.
     */
    public void setTitle(String title) {
        this.title = title;
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null) {
            shell.setText(title);
        }
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        initializeContents();
        // rows handed over before the dialog was opened are shown now that its table exists
        refreshTable();
        return contents;
    }

    /**
     * Called once the dialog area and the buttons exist; does nothing unless overridden.
     */
    protected void initializeContents() {
    }

    /**
     * Shows the current data again; refreshes the table by default.
     */
    public void refresh() {
        refreshTable();
    }

    /**
     * Shows the current rows in the dialog's table, if it has one; does nothing unless overridden.
     */
    protected void refreshTable() {
    }

    /**
     * Centres the shell on its parent, or on the primary monitor when it has none.
     */
    protected void centerOnParent() {
        Shell shell = getShell();
        if (shell == null || shell.isDisposed()) {
            return;
        }
        Shell parent = getParentShell();
        Rectangle bounds = parent != null && !parent.isDisposed()
                ? parent.getBounds()
                : Display.getCurrent().getPrimaryMonitor().getBounds();
        Rectangle rect = shell.getBounds();
        shell.setLocation(bounds.x + (bounds.width - rect.width) / 2, bounds.y + (bounds.height - rect.height) / 2);
    }
}
