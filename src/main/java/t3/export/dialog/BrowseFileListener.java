/*
 * Opens a file dialog from the browse button, filtered to *.csv or all files and starting at the
 * path currently typed, and writes the chosen path back into the dialog.
 */
package t3.export.dialog;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.WidgetUtils;

class BrowseFileListener extends SelectionAdapter {

    final CsvExportDialog dialog;

    BrowseFileListener(CsvExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        String selectedFile =
                WidgetUtils.showFileDialog(
                    dialog.getShell(),
                    "Select CSV target file",
                    true,
                    new String[] { "*.csv", "*" },
                    Optional.of(
                        new String[] {
                            "CSV File (*.csv)", "All Files (*.*)"
                        }),
                    Optional.empty(),
                    Optional.of(dialog.filePathText.getText()));
        // A null result leaves the stored path and the text unchanged; setting the text also runs
        // its modify listener, which stores the same path again.
        if (selectedFile != null) {
            dialog.filePath = selectedFile;
            dialog.filePathText.setText(dialog.filePath);
        }
    }

}
