/*
 * Runs the composite's overall focus callback when a collation option combo gains focus, reaching
 * the composite through the row's owner.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class OptionComboFocusListener extends FocusAdapter {

  final CollationOptionsComposite owner;
  final CollationOptionRow row;

  OptionComboFocusListener(CollationOptionRow row, CollationOptionsComposite owner) {
    this.row = row;
    this.owner = owner;
  }

  @Override
  public void focusGained(FocusEvent fe) {
    row.owner.fireOverallFocus();
  }
}
