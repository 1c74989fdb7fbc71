/*
 * Writes a row's combo choice into the composite's collation document under its option key.
 */
package t3.dataman.gui;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionComboListener extends SelectionAdapter {

  final CollationOptionsComposite owner;
  final Map optionValues;
  final String optionKey;
  final CollationOptionRow row;

  OptionComboListener(
      CollationOptionRow row,
      CollationOptionsComposite owner,
      Map optionValues,
      String optionKey) {
    this.row = row;
    this.owner = owner;
    this.optionValues = optionValues;
    this.optionKey = optionKey;
  }

  @Override
  public void widgetSelected(SelectionEvent sse) {
    if (row.combo.isDisposed()) {
      return;
    }

    int selectionIndex = row.combo.getSelectionIndex();
    // The selected item's text is the map key. A null or empty value, such as "(not set)" in the
    // boolean rows, removes the key instead of storing it.
    Object optionValue = optionValues.get(row.combo.getItems()[selectionIndex]);
    if (optionValue != null && !"".equals(optionValue)) {
      row.owner.collationDocument.put(optionKey, optionValue);
    } else {
      row.owner.collationDocument.remove(optionKey);
    }

    // A null event marks a programmatic refresh from CollationOptionRow; the document is updated
    // but consumers are not notified.
    if (sse != null) {
      row.owner.notifyListeners();
    }
  }
}
