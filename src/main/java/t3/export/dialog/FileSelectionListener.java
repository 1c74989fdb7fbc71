/*
 * Routes a click on the File radio button to selectFile, which enables the path text and browse
 * button.
 */
package t3.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FileSelectionListener extends SelectionAdapter {

    final CsvExportDialog dialog;

    FileSelectionListener(CsvExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.selectFile();
    }

}
