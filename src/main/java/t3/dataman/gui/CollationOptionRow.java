/*
 * Builds one label-plus-combo row of collation options and keeps the combo in step with the
 * composite's collation document. The combo items are the keys of the option map. Choosing one
 * writes the mapped value into the document through OptionComboListener. A refresh action
 * registered with the composite selects the item that matches the document's current value again.
 */
package t3.dataman.gui;

import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;

final class CollationOptionRow {

  private final Label label;
  final Combo combo;

  final CollationOptionsComposite owner;

  CollationOptionRow(
      CollationOptionsComposite owner,
      Composite container,
      String labelText,
      String optionKey,
      Map optionValues,
      String comboStateKey) {
    this.owner = owner;
    this.label = new Label(container, SWT.NONE);
    this.label.setText(labelText);
    this.combo = WidgetFactory.COMBO.create(container);
    combo.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).build());

    // Items follow the map's iteration order, so a LinkedHashMap fixes the order shown in the
    // combo.
    optionValues.forEach((ok, ov) -> combo.add((String) ok));
    OptionComboListener listener =
        new OptionComboListener(this, owner, optionValues, optionKey);
    combo.addSelectionListener(listener);
    combo.addFocusListener(new OptionComboFocusListener(this, owner));

    Runnable setSelectionToInitialValue =
        () -> {
          // Picks the index of the first item whose mapped value equals the document value; no
          // match, including a missing key, selects index 0. With the boolean options ("(not
          // set)"→"", "false", "true"), a stored true gives index 2 and no stored value gives 0.
          Object optionValueFromServer = owner.collationDocument.get(optionKey);
          int selection =
                  ((Map<?, ?>) optionValues).entrySet().stream()
                      .filter(optionValueEntry -> Objects.equals(optionValueEntry.getValue(),
                              optionValueFromServer))
                      .map(Map.Entry::getKey)
                      .findFirst()
                      .map(comboOption -> Lists.newArrayList(combo.getItems()).indexOf(comboOption))
                      .orElse(0);
          combo.select(selection);
          // this is needed because when refresh happens it does not fire a selection
          listener.widgetSelected(null);
        };
    // Registered for later refreshes and also run once now, so the document already holds this
    // row's initial choice before bindControl is called.
    owner.refreshActions.add(setSelectionToInitialValue);
    setSelectionToInitialValue.run();
    owner.bindControl(combo, comboStateKey);
  }

  void setEnabled(boolean newEnabled) {
    this.combo.setEnabled(newEnabled);
  }
}
