/*
 * An input dialog for renaming a node, which fills its text field with the node's current name
 * once the dialog's controls exist.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

class RenameConnectionDialog extends InputDialog {
    final AbstractConnectionManager owner;
    final AbstractConnectionNode connection;

    RenameConnectionDialog(
            AbstractConnectionManager owner, Shell shell, String dialogTitle, String dialogMessage,
            String initialValue, IInputValidator validator, AbstractConnectionNode connection
    ) {
        super(shell, dialogTitle, dialogMessage, initialValue, validator);
        this.owner = owner;
        this.connection = connection;
    }

    @Override
    public void create() {
        // super.create builds the text widget, so it must run first. The name set afterwards
        // replaces whatever initialValue was passed in.
        super.create();
        getText().setText(connection.getName());
    }
}
