/*
 * Status-log handler: if the session reports a selected operation, it asks the shared operation
 * table to show that operation's status log. With no selection the click does nothing.
 */
package t3.utils.operations.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.gui.AppSession;

class ShowStatusLogListener
extends SelectionAdapter
{
    final AppSession appWindow;
    final OperationsTabPanel panel;

    ShowStatusLogListener(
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
        this.appWindow.getSelectedOperation().ifPresent((op)->this.appWindow.getOperationTable().showStatusLog(op));
    }
}
