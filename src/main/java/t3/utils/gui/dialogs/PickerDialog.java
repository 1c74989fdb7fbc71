package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog in which the user picks something; after OK, {@link #getResult()} gives what was picked.
 */
public abstract class PickerDialog extends Dialog {

    private Object result;

    protected PickerDialog(Shell parentShell) {
        super(parentShell);
    }

    /** @return what the user picked, or null when nothing was */
    public Object getResult() {
        return result;
    }

    /** Keeps what the user picked, for {@link #getResult()}. */
    protected void setResult(Object result) {
        this.result = result;
    }
}
