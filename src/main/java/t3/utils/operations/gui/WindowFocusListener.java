package t3.utils.operations.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.dataman.gui.AppSession;

/*
 * Passes the panel's shell to the app window whenever
 * one of the panel's controls gains focus.
 */
class WindowFocusListener
extends FocusAdapter
{
    final AppSession appWindow;
    final OperationsTabPanel panel;

    // eclipse-formatter-off
    WindowFocusListener(
        final OperationsTabPanel panel,
        final AppSession          appWindow )
    {
        super();
        this.panel     = panel;
        this.appWindow = appWindow;
    }

    @Override
    public void focusGained( final FocusEvent event ) {
        // RemoveAllListener calls this with a null event, so the event must not be read here.
        this.appWindow.focusShell(this.panel.getShell());
    }


}
