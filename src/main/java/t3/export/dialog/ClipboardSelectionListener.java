/*
 * Routes a click on the Clipboard radio button to selectClipboard, which selects it, disables the
 * path widgets and marks clipboard as the export target.
 */
package t3.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClipboardSelectionListener extends SelectionAdapter {

    final CsvExportDialog dialog;

    ClipboardSelectionListener(CsvExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.selectClipboard();
    }

}
