/*
 * Copies the escape checkbox state into the dialog's escapeControl field on each toggle, for
 * getExportOptions to pass on.
 */
package t3.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class EscapeOptionListener extends SelectionAdapter {

    final Button escapeButton;
    final CsvExportDialog dialog;

    EscapeOptionListener(CsvExportDialog dialog, Button escapeButton) {
        this.dialog = dialog;
        this.escapeButton = escapeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Record whether or not to perform character escaping in strings
        dialog.escapeControl = escapeButton.getSelection();
    }

}
