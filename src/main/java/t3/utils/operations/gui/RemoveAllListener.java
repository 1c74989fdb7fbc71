/*
 * Remove-all handler: it passes the panel's shell to the session through the panel's focus
 * listener, then clears every row of the shared operation table.
 */
package t3.utils.operations.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.gui.AppSession;

class RemoveAllListener
extends SelectionAdapter
{
    final AppSession appWindow;
    final OperationsTabPanel panel;

    RemoveAllListener(
        final OperationsTabPanel panel,
        final AppSession          appWindow )
    {
        super();
        this.panel     = panel;
        this.appWindow = appWindow;
    }

    // eclipse-formatter-off
    @Override
    public void widgetSelected( final SelectionEvent e ) {
        // Report the panel's shell as focused before clearing.
        this.panel.focusListener.focusGained(null);
        // Relies on the table existing, which the panel constructor ensures by creating one when
        // the session has none.
        this.appWindow.getOperationTable().clear();
    }
}
