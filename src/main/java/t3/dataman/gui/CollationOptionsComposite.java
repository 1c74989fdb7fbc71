/*
 * Edits a collation document through a checkbox and nine option rows, and reports it to two kinds
 * of observers. User changes reach the document through the rows' combo listeners. setCollation
 * works the other way: it sanitizes an incoming document and replays refreshActions so the
 * checkbox and combos match it. stateChanged raises an SWT Modify event on the composite.
 * notifyListeners hands each Consumer the result of getCollation, which is empty unless custom
 * collation is on and the document passes the sanitize round trip. Saved state is whatever
 * writeState records plus the useCustomCollation flag.
 */
package t3.dataman.gui;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.index.collation.CollationAlternate;
import t3.dataman.gui.index.collation.CollationCaseFirst;
import t3.dataman.gui.index.collation.CollationLocale;
import t3.dataman.gui.index.collation.CollationMaxVariable;
import t3.dataman.gui.index.collation.CollationStrength;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;

public final class CollationOptionsComposite extends Composite implements SubTab {

  /**
   * Returns the instance found by SubTab.restore for these parameters, or a newly registered one.
   */
  public static CollationOptionsComposite create(Composite parent, int style, Runnable finishFocus) {
    // The keys "parent", "style" and "overallFocus" are the same ones the restoring constructor
    // reads back.
    ParamMap params = new ParamMap("parent", parent, "style", style, "overallFocus", finishFocus);
    CollationOptionsComposite collationOptionsComposite = (CollationOptionsComposite) SubTab.restore( CollationOptionsComposite.class, params);
    // When restore finds nothing, a fresh instance is built and registerState is called on it; a
    // restored instance is returned without that call.
    if (collationOptionsComposite==null){
      collationOptionsComposite = new CollationOptionsComposite(parent, style, finishFocus);
      collationOptionsComposite.registerState();
    }
    return collationOptionsComposite;
  }

  private final Composite optionsContainer;
  /**
   * Holds the rows in creation order so updateEnabledState can switch them together.
   */
  private final List optionRows;
  final Button useCollationCheckbox;
  /**
   * May be null; fireOverallFocus then does nothing.
   */
  private final Runnable overallFocusCallback;
  /**
   * While false, getCollation returns empty and every option combo is disabled.
   */
  boolean useCustomCollation = false;
  /**
   * Live option values keyed by collation field name; rows write into it, and getCollation hands
   * out only copies.
   */
  final Document collationDocument = new Document();

  /**
   * A HashSet, so adding the same consumer twice keeps one entry, and the call order is not
   * defined.
   */
  private final Set<Consumer<Optional<Document>>> listeners = new HashSet<>();
  /**
   * Runnables that copy state back into the widgets; being in a HashSet, their run order is not
   * defined.
   */
  final Set<Runnable> refreshActions = new HashSet<>();

  public CollationOptionsComposite(Composite parent, int style) {
    // With no overall focus callback, focus and selection on the checkbox and combos trigger no
    // callback.
    this(parent, style, null);
  }

  private CollationOptionsComposite(Composite parent, int style, Runnable finish) {
    super(parent, style);
    this.overallFocusCallback = finish;
    // Two columns; the checkbox and the options container each span both of them.
    setLayout(LayoutBuilder.fillLayout().margins(0, 0).columns(2).create());
    this.useCollationCheckbox = WidgetUtils.createCheckbox(this);
    this.useCollationCheckbox.setText("Use custom collation");
    this.useCollationCheckbox.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).span(2, 1).build());
    this.useCollationCheckbox.addFocusListener(new CollationFocusListener(this));
    this.useCollationCheckbox.addSelectionListener(new CollationSelectionListener(this));

    // container holding the collation option rows
    this.optionsContainer = new Composite(this, SWT.NONE);

    // This listener applies the click to the flag, the row enablement and both kinds of observers;
    // the two listeners above only run the focus callback.
    this.useCollationCheckbox.addSelectionListener(new CollationToggleListener(this));
    this.bindControl(this.useCollationCheckbox, "useCollation");
    // Refresh action run by setCollation: copies the flag to the checkbox and reapplies the
    // enabled states.
    refreshActions.add(
        () -> {
          this.useCollationCheckbox.setSelection(this.useCustomCollation);
          this.updateEnabledState();
        });

    optionsContainer.setLayoutData(LayoutDataBuilder.fillData().grab(true, false).span(2, 1).build());
    // The inner margins indent the rows under the checkbox; each row adds a label and then a
    // combo, filling the two columns in that order.
    this.optionsContainer.setLayout(LayoutBuilder.fillLayout().margins(20, 5).columns(2).create());

    this.optionRows = new LinkedList();
    // The fourth argument is the document key the row writes, and the last is the state key given
    // to bindControl. Each row refreshes once while it is built, so with an empty document it
    // selects its matching item or index 0, and that item's value, unless empty, is written into
    // the document.
    CollationOptionRow localeRow =
        new CollationOptionRow(this, this.optionsContainer, "Locale:", "locale", CollationLocale.LOCALES,"locale");
    CollationOptionRow strengthRow =
        new CollationOptionRow(
            this,
            this.optionsContainer,
            "Strength:",
            "strength",
            CollationStrength.getStrengthMapForDropDownOptions(),"strength");

    CollationOptionRow caseLevelRow =
        new CollationOptionRow(
            this,
            this.optionsContainer,
            "Use Case-Level",
            "caseLevel",
            this.createBooleanOptions(),"caseLevel");

    CollationOptionRow caseFirstRow =
        new CollationOptionRow(
            this,
            this.optionsContainer,
            "Case-First:",
            "caseFirst",
            CollationCaseFirst.getCaseFirstMapForDropdown(),"caseFirst");

    CollationOptionRow numericOrderingRow =
        new CollationOptionRow(
            this,
            this.optionsContainer,
            "Numeric Ordering",
            "numericOrdering",
            this.createBooleanOptions(),"numericOrdering");

    CollationOptionRow alternateRow =
        new CollationOptionRow(
            this,
            this.optionsContainer,
            "Alternate:",
            "alternate",
            CollationAlternate.getAlternateMapForDropdown(),"alternate");
    CollationOptionRow maxVariableRow =
        new CollationOptionRow(
            this,
            this.optionsContainer,
            "Max-Variable:",
            "maxVariable",
            CollationMaxVariable.getMaxVariableMapForDropDown(),"maxVariable");
    CollationOptionRow backwardsRow =
        new CollationOptionRow(
            this,
            this.optionsContainer,
            "Backwards",
            "backwards",
            this.createBooleanOptions(),"backwards");
    CollationOptionRow normalizationRow =
        new CollationOptionRow(
            this,
            this.optionsContainer,
            "Normalization",
            "normalization",
            this.createBooleanOptions(),"normalization");
    this.optionRows.add(localeRow);
    this.optionRows.add(strengthRow);
    this.optionRows.add(caseLevelRow);
    this.optionRows.add(caseFirstRow);
    this.optionRows.add(numericOrderingRow);
    this.optionRows.add(alternateRow);
    this.optionRows.add(maxVariableRow);
    this.optionRows.add(backwardsRow);
    this.optionRows.add(normalizationRow);

    // useCustomCollation is still false here, so every row starts disabled.
    updateEnabledState();
  }

  /**
   * Enables each row's combo exactly when custom collation is on; the checkbox itself stays
   * enabled.
   */
  final void updateEnabledState() {
    for (CollationOptionRow row : (List<CollationOptionRow>) this.optionRows) {
      row.setEnabled(this.useCustomCollation);
    }
  }

  /**
   * Restoring constructor: builds the widgets from the params, calls restoreState, then takes the
   * flag from the saved "useCustomCollation" entry when present (a missing entry leaves it false).
   * No refresh action runs here, so the checkbox and rows are synced directly.
   */
  CollationOptionsComposite(CollationOptionsState pState, ParamMap params) {
    this(
        (Composite) params.get("parent"),
        (Integer) params.get("style"),
        (Runnable) params.get("overallFocus"));
    restoreState();
    if (pState.get("useCustomCollation") !=null){
      this.useCustomCollation = (Boolean) pState.get("useCustomCollation");
    }

    this.useCollationCheckbox.setSelection(this.useCustomCollation);
    updateEnabledState();

  }

  final void fireOverallFocus() {
    if (this.overallFocusCallback != null) {
      this.overallFocusCallback.run();
    }
  }

  /**
   * A fresh map for each row. The LinkedHashMap keeps the items in the order "(not set)", "false",
   * "true", and "(not set)" maps to "", which OptionComboListener treats as removing the key.
   */
  private Map createBooleanOptions() {
    Map map = new LinkedHashMap();
    map.put("(not set)", "");
    map.put("false", Boolean.FALSE);
    map.put("true", Boolean.TRUE);
    return map;
  }

  /**
   * Works on a JSON round-trip copy so callers cannot change the live document. If sanitize would
   * drop or alter any field of the copy, for example a locale that is not among the
   * CollationLocale.LOCALES values, an error is logged and empty is returned instead of a partial
   * collation.
   */
  public Optional getCollation() {
    if (this.useCustomCollation) {
      Document outDoc = Document.parse(this.collationDocument.toJson());
      Document test = this.sanitize(outDoc);
      // The sanitized result is round-tripped through JSON too, so both sides compare as parsed
      // documents.
      if (!outDoc.equals(Document.parse(test.toJson()))) {
        Logger.error("Integrity test for collation document serialization failed.");
        return Optional.empty();
      } else {
        return Optional.of(outDoc);
      }
    } else {
      return Optional.empty();
    }
  }

  /**
   * Tells the listeners of the composite (SWT.Modify) that what it would save has changed.
   */
  final void stateChanged() {
    // Skipped once disposed, because SWT's notifyListeners on a disposed widget throws an
    // SWTException.
    if (!isDisposed()) {
      notifyListeners(org.eclipse.swt.SWT.Modify, new org.eclipse.swt.widgets.Event());
    }
  }

  private void runRefreshActions() {
    refreshActions.forEach(Runnable::run);
  }

  /**
   * Computes getCollation once and hands the same Optional to every consumer.
   */
  final void notifyListeners() {
    Optional collation = this.getCollation();
    this.listeners.forEach(c -> c.accept(collation));
  }

  public void addListener(Consumer listener) {
    this.listeners.add(listener);
  }

  /**
   * A null argument switches custom collation off and leaves the document empty; a non-null one
   * turns it on and keeps only the fields sanitize accepts. The document is filled before the
   * refresh actions select combo items from it, and consumers are notified last so they see the
   * refreshed state.
   */
  public void setCollation(Document collationBson) {
    this.collationDocument.clear();
    if (collationBson != null) {
      this.useCustomCollation = true;
      this.collationDocument.putAll(sanitize(collationBson));
    } else {
      this.useCustomCollation = false;
    }

    this.stateChanged();
    this.runRefreshActions();
    this.notifyListeners();
  }

  /**
   * Removes any run of single or double quote characters from both ends, e.g. "'\"abc\"'" becomes
   * abc; null stays null.
   */
  public static String stripQuotes(String in) {
    return StringUtils.strip(in, "'\"");
  }

  /**
   * Builds a new document from the known collation keys only; any other key is dropped. A present
   * string or strength value is copied only if it passes its Collation* check, after quote
   * stripping for strings, while booleans are copied as they are. Each value must already have the
   * Java type its getter expects.
   */
  private Document sanitize(Document in) {
    Document result = new Document();
    Optional.ofNullable(in.getString("locale"))
        .ifPresent(
            s -> {
              s = stripQuotes(s);
              if (CollationLocale.LOCALES.containsValue(s)) {
                result.put("locale", s);
              }
            });

    Optional.ofNullable(in.getInteger("strength"))
        .ifPresent(
            i -> {
              if (CollationStrength.hasStrength(i)) {
                result.put("strength", i);
              }
            });

    Optional.ofNullable(in.getString("caseFirst"))
        .ifPresent(
            s -> {
              s = stripQuotes(s);
              if (CollationCaseFirst.hasCaseFirst(s)) {
                result.put("caseFirst", s);
              }
            });

    Optional.ofNullable(in.getBoolean("caseLevel"))
        .ifPresent(s -> result.put("caseLevel", s));

    Optional.ofNullable(in.getBoolean("numericOrdering"))
        .ifPresent(s -> result.put("numericOrdering", s));

    Optional.ofNullable(in.getString("alternate"))
        .ifPresent(
            s -> {
              s = stripQuotes(s);
              if (CollationAlternate.hasAlternate(s)) {
                result.put("alternate", s);
              }
            });

    Optional.ofNullable(in.getString("maxVariable"))
        .ifPresent(
            s -> {
              s = stripQuotes(s);
              if (CollationMaxVariable.hasMaxVariable(s)) {
                result.put("maxVariable", s);
              }
            });

    Optional.ofNullable(in.getBoolean("backwards"))
        .ifPresent(s -> result.put("backwards", s));

    Optional.ofNullable(in.getBoolean("normalization"))
        .ifPresent(s -> result.put("normalization", s));

    return result;
  }

  /**
   * Slot 0 gets the widest preferred label width and slot 1 the widest combo width; other children
   * are ignored, and an empty container gives {0, 0}.
   */
  public int[] computeColumnWidths() {
    int[] colWidth = new int[]{0, 0};
    for (Control control : this.optionsContainer.getChildren()) {
      if (control instanceof Label) {
        colWidth[0] = Math.max(colWidth[0], control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
      } else {
        if (control instanceof Combo) {
          colWidth[1] = Math.max(colWidth[1], control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        }
      }
    }

    return colWidth;
  }

  /**
   * Expects a two-element array like the one computeColumnWidths returns; replaces each label's
   * and combo's layout data with fill data carrying that width hint, and combos keep grabbing
   * horizontal space.
   */
  public void applyColumnWidths(int[] colWidth) {
    for (Control control : this.optionsContainer.getChildren()) {
      if (control instanceof Label) {
        control.setLayoutData(LayoutDataBuilder.fillData().hint(colWidth[0], SWT.DEFAULT).build());
      } else if (control instanceof Combo) {
        control.setLayoutData(
            LayoutDataBuilder.fillData().grab(true, false).hint(colWidth[1], SWT.DEFAULT).build());
      }
    }
  }

  private final static String NAME ="CollationOptionsComposite";

  public static String getSubordinateStateKey() {
    return "collationOptionsComposite";
  }

  @Override
  public PersistentState captureState() {
    return getState();
  }

  /**
   * writeState fills in the base state, then the flag is added under the key the restoring
   * constructor reads.
   */
  public final CollationOptionsState getState() {
    CollationOptionsState state = new CollationOptionsState();
    this.writeState(state);
    state.put("useCustomCollation",useCustomCollation);
    return state;
  }
}
