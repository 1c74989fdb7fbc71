/*
 * Remove-one handler: it takes the operation the session reports as selected for removal and, only
 * if that operation has finished, removes it from the shared table, clears the table selection and
 * disables the four per-operation buttons. A running operation is left in place and the buttons
 * keep their state.
 */
package t3.utils.operations.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.gui.AppSession;

class RemoveOneListener
extends SelectionAdapter
{
    final AppSession appWindow;
    final ToolItem cancelTi;
    final ToolItem statusTi;
    final ToolItem revealTi;
    final ToolItem removeTi;
    final OperationsTabPanel panel;

    RemoveOneListener(
        final OperationsTabPanel panel,
        final AppSession          appWindow,
        final ToolItem            cancelTi,
        final ToolItem            statusTi,
        final ToolItem            revealTi,
        final ToolItem            removeTi )
    {
        super();
        this.panel     = panel;
        this.appWindow = appWindow;
        this.cancelTi  = cancelTi;
        this.statusTi  = statusTi;
        this.revealTi  = revealTi;
        this.removeTi  = removeTi;
    }

    // eclipse-formatter-off
    @Override
    public void widgetSelected( final SelectionEvent event ) {
        this.appWindow.getSelectedOperationForRemoval()
            .ifPresent( (op)->
            {
                // Only finished operations are removed; for a running one the click does nothing.
                if ( op.isFinished() )
                {
                    this.appWindow.getOperationTable().remove(op);
                    this.appWindow.getOperationTable().getTable().deselectAll();
                    // After deselectAll no operation is selected, so the buttons are disabled
                    // here. SelectionStateUpdater enables them again on the next user selection.
                    disableAll();
                }
            });
    }

    // eclipse-formatter-off
    private void disableAll() {
        this.cancelTi.setEnabled(false);
        this.statusTi.setEnabled(false);
        this.revealTi.setEnabled(false);
        this.removeTi.setEnabled(false);
    }
}
