/*
 * Operation-manager listener that sets toolbar buttons from manager events rather than from the
 * table selection. Any added operation enables remove-all, and a clear disables remove-all plus
 * the three per-operation buttons it holds; updates and single removals change nothing. Every
 * handler checks for disposed buttons first, because the panel unregisters this listener only when
 * it is disposed outside shutdown.
 */
package t3.utils.operations.gui;

import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.WidgetUtils;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;

class ToolbarStateUpdater
implements OperationListener
{
    final ToolItem removeAllTi;
    final ToolItem removeOneTi;
    final ToolItem revealTi;
    final ToolItem statusTi;
    final OperationsTabPanel panel;

    // eclipse-formatter-off
    ToolbarStateUpdater(
        final OperationsTabPanel panel,
        final ToolItem            removeAllTi,
        final ToolItem            removeOneTi,
        final ToolItem            revealTi,
        final ToolItem            statusTi )
    {
        this.panel        = panel;
        this.removeAllTi = removeAllTi;
        this.removeOneTi = removeOneTi;
        this.revealTi    = revealTi;
        this.statusTi    = statusTi;
    }

    @Override
    public void operationAdded( final Operation op ) {
        if ( ! WidgetUtils.isDisposed(this.removeAllTi) ) {
            this.removeAllTi.setEnabled(true);
        }
    }

    // eclipse-formatter-off
    @Override
    public void operationUpdated( final Operation op )
    {}

    // eclipse-formatter-off
    @Override
    public void operationRemoved( final Operation op )
    {}

    // eclipse-formatter-off
    @Override
    public void operationsCleared() {
        // Cancel is not among the held buttons, so a clear leaves its state to the idle listener
        // and to selection updates.
        if (! WidgetUtils.anyDisposed
               // eclipse-formatter-off
               (this.removeOneTi
               ,this.removeAllTi
               ,this.revealTi
               ,this.statusTi) )
        {  // eclipse-formatter-on
            this.removeOneTi.setEnabled(false);
            this.removeAllTi.setEnabled(false);
            this.revealTi.setEnabled(false);
            this.statusTi.setEnabled(false);
        }

    }
}
