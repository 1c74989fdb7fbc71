/*
 * Applies a use-collation checkbox click: copies the selection into useCustomCollation, enables or
 * disables the option rows, raises the Modify event, then pushes the new collation to the
 * consumers.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollationToggleListener extends SelectionAdapter {

  final CollationOptionsComposite owner;

  CollationToggleListener(CollationOptionsComposite owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent sse) {
    if (owner.useCollationCheckbox.isDisposed()) {
      return;
    }

    owner.useCustomCollation = owner.useCollationCheckbox.getSelection();
    owner.updateEnabledState();
    owner.stateChanged();
    owner.notifyListeners();
  }
}
