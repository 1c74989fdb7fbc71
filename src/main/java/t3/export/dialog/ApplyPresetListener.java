/*
 * Pushes the preset chosen in the preset combo into the format controls and the dialog's fields.
 * The CSVFormat comes from one of two places: a named library preset, or, for "Custom", the
 * dialog's working format, which is built from the current fields if none exists yet. The
 * delimiter combo (or the Other field), the quote text and the separator selector are set from it.
 * The dialog's delimiter, quote and separator are then overwritten, so widgets and exported
 * options agree after every preset change.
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
import t3.utils.export.formatoptions.RecordSeparator;
import t3.utils.gui.ListSelector;

class ApplyPresetListener extends SelectionAdapter {

    final Combo presetCombo;
    final Text otherText;
    final Combo delimiterCombo;
    final Composite otherComposite;
    final Text quoteText;
    final ListSelector separatorSelector;
    final CsvExportDialog dialog;

    ApplyPresetListener(CsvExportDialog dialog,
            Combo presetCombo,
            Text otherText,
            Combo delimiterCombo,
            Composite otherComposite,
            Text quoteText,
            ListSelector separatorSelector) {
        this.dialog = dialog;
        this.presetCombo = presetCombo;
        this.otherText = otherText;
        this.delimiterCombo = delimiterCombo;
        this.otherComposite = otherComposite;
        this.quoteText = quoteText;
        this.separatorSelector = separatorSelector;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        final CSVFormat preset;
        // "Custom" reuses the edits already collected in dialog.format instead of resetting them.
        if (presetCombo.getText().equals("Custom")) {
            if (dialog.format == null) {
                dialog.format = CSVFormat
                    .newFormat(dialog.delimiter)
                    .withQuote(dialog.quoteCharacter)
                    .withRecordSeparator(dialog.separator);
            }
            preset = dialog.format;
        } else {
            // Other combo items are Predefined enum names, so CSVFormat.valueOf resolves them to
            // the library format; the Other field is cleared and only refilled below when the
            // preset's delimiter has no listed entry.
            preset = CSVFormat.valueOf(presetCombo.getText());
            otherText.setText("");
        }

        // Delimiters without a predefined entry are shown in the "Other" field
        Delimiter delimiter = Arrays.stream(Delimiter.values())
                .filter(item -> item.getDelimiter() == preset.getDelimiter())
                .findAny().orElse(null);
        // No Delimiter entry matches, so "Other" is selected and the raw character is written into
        // the revealed Other field.
        if (delimiter == null) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherComposite.setVisible(true);
            otherText.setText(Character.toString(preset.getDelimiter()));
        } else {
            otherComposite.setVisible(false);
            delimiterCombo.select(
                delimiterCombo.indexOf(delimiter.getDescription()));
        }

        // A preset without a quote character shows an empty quote field.
        String quote = preset.getQuoteCharacter() == null ? ""
                : String.valueOf(preset.getQuoteCharacter());
        quoteText.setText(quote);

        // Only "\r\n" maps to WINDOWS_LF; any other separator, for example "\n", is shown as
        // UNIX_LF.
        RecordSeparator recordSeparator = preset.getRecordSeparator()
            .equals("\r\n")
                ? RecordSeparator.WINDOWS_LF
                : RecordSeparator.UNIX_LF;
        separatorSelector.select(recordSeparator);

        dialog.delimiter = preset.getDelimiter();
        // '\0' stands for "no quote" in the dialog's char field; DelimiterKeyListener turns it
        // back into null.
        dialog.quoteCharacter = (preset.getQuoteCharacter() == null)
            ? '\0'
                : preset.getQuoteCharacter();
        dialog.separator = preset.getRecordSeparator();

    }

}
