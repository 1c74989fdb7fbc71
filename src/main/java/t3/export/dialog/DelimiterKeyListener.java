/*
 * Sets the delimiter from the first character typed in the Other field, checking it against the
 * working CSVFormat before storing it in the dialog.
 */
package t3.export.dialog;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterKeyListener extends KeyAdapter {

    final Text otherText;
    final CsvExportDialog dialog;

    DelimiterKeyListener(CsvExportDialog dialog, Text otherText) {
        this.dialog = dialog;
        this.otherText = otherText;
    }

    public void keyReleased(KeyEvent e) {
        // Empty text keeps the previous delimiter.
        if (!otherText.getText().isEmpty()) {
            char c = otherText.getText().charAt(0);
            if (dialog.format == null) {
                // '\0' means no quote, so it is passed on as null here.
                dialog.format = CSVFormat.newFormat(dialog.delimiter).withQuote(dialog.quoteCharacter == '\0' ? null : dialog.quoteCharacter);
            }
            try {
                dialog.format = dialog.format.withDelimiter(c);
            } catch (Exception ex) {
                e.doit = false;
                return;
            }
            dialog.delimiter = dialog.format.getDelimiter();
        }
    }

}
