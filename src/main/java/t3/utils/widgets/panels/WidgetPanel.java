package t3.utils.widgets.panels;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite that fills a tab. A panel built anew is finished by {@link #initialize()}, which
 * attaches it to its shell and lays it out.
 */
public class WidgetPanel
extends Composite
{
    public WidgetPanel(final Composite parent, final int style) {
        super(parent, style);
    }

    public void initialize() {
        attachShell();
        layout(true, true);
    }

    /** Hook run by initialize(): tells the application about the panel's shell. */
    protected void attachShell() {
    }
}
