/*
 * Reveal-file handler: for a selected operation that has a file, it runs the command from
 * Commands.revealFile to show that file. A missing selection or a null file does nothing. Any
 * exception from building or running the command is logged as a warning and is not propagated.
 */
package t3.utils.operations.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.AppSession;
import t3.utils.widgets.Commands;

class RevealFileListener
extends SelectionAdapter
{
    final AppSession appWindow;
    final OperationsTabPanel panel;

    RevealFileListener(
        final OperationsTabPanel panel,
        final AppSession          appWindow )
    {
        super();
        this.panel     = panel;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected( final SelectionEvent event )
    {
        this.appWindow.getSelectedOperation()
            .ifPresent((oper)->{
                if ( oper.getFile() != null )
                {
                    try
                    {
                        Commands.revealFile(oper.getFile()).run();
                    }
                    catch ( final Exception e )
                    {
                        Logger.warn(e);
                    }
                }
            });
    }
}
