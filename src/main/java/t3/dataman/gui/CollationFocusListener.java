/*
 * Sends focus-gained events on its control to CollationOptionsComposite.fireOverallFocus, which
 * runs the overall focus callback only if one was given.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class CollationFocusListener extends FocusAdapter {

  final CollationOptionsComposite owner;

  CollationFocusListener(
      CollationOptionsComposite owner) {
    this.owner = owner;
  }

  @Override
  public void focusGained(FocusEvent fe) {
    owner.fireOverallFocus();
  }
}
