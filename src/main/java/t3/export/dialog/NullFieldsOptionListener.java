/*
 * Copies the "Leave null fields empty" checkbox state into the dialog's nullsAsEmpty field on each
 * toggle, for getExportOptions to report.
 */
package t3.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class NullFieldsOptionListener extends SelectionAdapter {

    final Button nullButton;
    final CsvExportDialog dialog;

    NullFieldsOptionListener(CsvExportDialog dialog, Button nullButton) {
        this.dialog = dialog;
        this.nullButton = nullButton;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Record whether null fields are left empty
        dialog.nullsAsEmpty = nullButton.getSelection();
    }

}
