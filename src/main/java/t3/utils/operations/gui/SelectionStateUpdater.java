/*
 * Keeps the four per-operation toolbar buttons in step with the table selection. On each selection
 * event it reads the session's selected operation and enables reveal only when there is a file,
 * status log only when the log is non-empty, cancel only while the operation is unfinished, and
 * remove-one always. When no operation is selected, the buttons keep whatever state they had.
 */
package t3.utils.operations.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.gui.AppSession;
import t3.utils.swt.WidgetUtils;

class SelectionStateUpdater
extends SelectionAdapter
{
    final ToolItem revealTi;
    final ToolItem statusTi;
    final ToolItem cancelTi;
    final ToolItem removeTi;
    final AppSession appWindow;
    final OperationsTabPanel panel;

    SelectionStateUpdater(
        final OperationsTabPanel panel,
        final ToolItem            revealTi,
        final ToolItem            statusTi,
        final ToolItem            cancelTi,
        final ToolItem            removeOneTi,
        final AppSession          appWindow )
    {
        super();
        this.panel     = panel;
        this.revealTi  = revealTi;
        this.statusTi  = statusTi;
        this.cancelTi  = cancelTi;
        this.removeTi  = removeOneTi;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected( final SelectionEvent event )
    {
        // The listener is removed from the shared table only when the tab closes outside shutdown,
        // so buttons already disposed must be skipped.
        if ( ! WidgetUtils
               .anyDisposed(this.revealTi, this.statusTi, this.cancelTi, this.removeTi)
               )
        {
            this.appWindow.getSelectedOperation()
                .ifPresent( (op)->
                {
                    // Example: a finished operation with a file and an empty status log enables
                    // reveal and remove-one, and disables status log and cancel.
                    this.revealTi.setEnabled(op.getFile() != null);
                    this.statusTi.setEnabled( ! op.getStatusLog().isEmpty() );
                    this.cancelTi.setEnabled( ! op.isFinished() );
                    this.removeTi.setEnabled(true);
                });
        }
    }
}
