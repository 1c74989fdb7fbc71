/*
 * Cancel-button handler for the operations toolbar: on selection it asks the app session for the
 * selected operation and, if one is present, passes it to the operation manager's cancel. With no
 * selection the click does nothing.
 */
package t3.utils.operations.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.gui.AppSession;

class CancelListener
extends SelectionAdapter
{
    final AppSession appWindow;
    final OperationsTabPanel panel;

    CancelListener(
        final OperationsTabPanel panel,
        final AppSession          appWindow )
    {
        super();
        this.panel     = panel;
        this.appWindow = appWindow;
    }

    // eclipse-formatter-off
    @Override
    public void widgetSelected( final SelectionEvent event ) {
        this.appWindow.getSelectedOperation().ifPresent((op)->this.appWindow.getOperationManager().cancel(op));
    }
}
