/*
 * After each key release in the quote field, updates the quote character from its first character
 * and switches the preset combo to Custom.
 */
package t3.export.dialog;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

class QuoteKeyListener extends KeyAdapter {

    final Combo presetCombo;
    final Text quoteText;
    final CsvExportDialog dialog;

    QuoteKeyListener(CsvExportDialog dialog, Combo presetCombo, Text quoteText) {
        this.dialog = dialog;
        this.presetCombo = presetCombo;
        this.quoteText = quoteText;
    }

    public void keyReleased(KeyEvent e) {
        // Unless Custom is already selected, the working format is rebuilt from the selected
        // preset, so the new quote applies on top of that preset's settings.
        if (!presetCombo.getItem(presetCombo.getSelectionIndex()).equals("Custom")) {
            dialog.format =
                CSVFormat.valueOf(presetCombo.getItem(presetCombo.getSelectionIndex()));
        }
        // An empty field keeps the old quote character but still switches the preset to Custom.
        if (!quoteText.getText().isEmpty()) {
            char c = quoteText.getText().charAt(0);
            try {
                dialog.format = dialog.format.withQuote(c);
            } catch (Exception ex) {
                e.doit = false;
                return;
            }
            dialog.quoteCharacter = dialog.format.getQuoteCharacter();
        }
        presetCombo.select(presetCombo.indexOf("Custom"));
    }

}
