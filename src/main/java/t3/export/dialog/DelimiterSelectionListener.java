/*
 * Handles a choice in the delimiter combo. Picking Other reveals the free-text field; any listed
 * entry sets the delimiter from its Delimiter value. In both cases the preset combo then switches
 * to Custom. The working format is seeded from the dialog's fields first if no edit has happened
 * yet. The delimiter is checked through that format before the dialog's delimiter field changes.
 */
package t3.export.dialog;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.Delimiter;

class DelimiterSelectionListener extends SelectionAdapter {

    final Combo presetCombo;
    final Combo delimiterCombo;
    final Composite otherComposite;
    final Text otherText;
    final CsvExportDialog dialog;

    DelimiterSelectionListener(CsvExportDialog dialog,
        Combo presetCombo,
        Combo delimiterCombo,
        Composite otherComposite,
        Text otherText) {
        this.dialog = dialog;
        this.presetCombo = presetCombo;
        this.delimiterCombo = delimiterCombo;
        this.otherComposite = otherComposite;
        this.otherText = otherText;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (dialog.format == null) {
            // With Custom already selected only the delimiter is carried over; for a named preset
            // the quote and record separator are copied too.
            if (presetCombo.getItem(presetCombo.getSelectionIndex()).equals("Custom")) {
                dialog.format = CSVFormat.newFormat(dialog.delimiter);
            } else {
                dialog.format =
                    CSVFormat.newFormat(dialog.delimiter)
                        .withQuote(dialog.quoteCharacter)
                        .withRecordSeparator(dialog.separator);
            }
        }
        if (delimiterCombo.getText().equals("Other")) {
            otherComposite.setVisible(true);
            otherText.setFocus();
            // Asks for a relayout so the newly visible Other area gets laid out.
            otherComposite.requestLayout();
        } else {
            otherComposite.setVisible(false);
            String delimiter = delimiterCombo.getText();
            // Maps the description back to its Delimiter; text matching no entry falls back to
            // COMMA.
            char c = Arrays.stream(Delimiter.values())
                    .filter((item) -> (item.getDescription().equals(delimiter)))
                .findAny().orElse(Delimiter.COMMA)
            .getDelimiter();
            try {
                dialog.format = dialog.format.withDelimiter(c);
            } catch (Exception ex) {
                return;
            }
            dialog.delimiter = dialog.format.getDelimiter();
        }

        presetCombo.select(presetCombo.indexOf("Custom"));
    }

}
