/*
 * Runs the composite's overall focus callback, if one was given, whenever the use-collation
 * checkbox is selected; the checkbox value itself is handled by CollationToggleListener.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollationSelectionListener extends SelectionAdapter {

  final CollationOptionsComposite owner;

  CollationSelectionListener(
      CollationOptionsComposite owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent sse) {
    owner.fireOverallFocus();
  }
}
