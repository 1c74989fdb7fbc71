/*
 * Builds the scrolled "Text Options" panel of the index-creation tab. The panel holds an
 * index-version combo, a default-language combo, a language-override field and a Field/Weight
 * table with add, remove and move buttons. Control edits run loadFromTab against the index tab and
 * then notifyStateChanged. writeState copies the controls into an IndexSpec, and loadFromServer
 * fills them from a copy of the tab's index model. saveState and the restoring constructor carry
 * the table rows under the "tableEntries" key. getInstance reuses a restored instance when
 * SubTab.findRestored finds one.
 */
package t3.dataman.gui.index;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.index.language.Language;
import t3.dataman.gui.index2.IndexSpec;
import t3.dataman.gui.index.weights.WeightEditingSupport;
import t3.utils.actions.ActionBinder;
import t3.utils.actions.ActionId;
import t3.utils.actions.ActionRegistry;
import t3.utils.connman.version.ServerVersion;
import t3.utils.docsview.ColumnFocusStrategy;
import t3.utils.docsview.FieldTableViewer;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.gui.EditorActivationStrategy;
import t3.utils.gui.GridLayoutFactory;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;

public class TextOptionsSubTab extends IndexSubTab implements SubTab {

    /**
     * Index 0 of both combos; writeState maps it to a null language and to version index 0.
     */
    private static final String DEFAULT_OPTION = "(default)";
    /**
     * Package-visible so AddWeightListener can remove and restore this entry in the schema
     * document.
     */
    static final String ALL_TEXT_FIELDS_OPTION = "$** (all text fields)";
    private static final String tabName = "Text Options";
    private final Combo versionCombo;
    private final Combo languageCombo;
    private final Text languageOverrideText;
    /**
     * Package-visible for FieldMenuListener, which reads the selection to enable its menu item.
     */
    Table fieldTable;
    FieldTableViewer fieldTableViewer;
    private Button addWeightButton;
    private Button removeWeightButton;
    private Button moveUpButton;
    private Button moveDownButton;

    /**
     * Restore path: builds every widget through the private constructor, using the
     * "parentIndexTab" parameter that getInstance also writes. It then replaces the table input
     * with the saved rows and only then calls finishRestore.
     */
    TextOptionsSubTab(TextOptionsSubTabState state, ParamMap params) {
        this( (IndexCreateTab) params.getParam("parentIndexTab") );
        restoreState(state);
        finishRestore();
    }

    private void restoreState(TextOptionsSubTabState state) {
        // A state saved without table entries yields null here; the table then keeps the weights
        // it got from the index model during construction.
        List tableEntries = (List) state.getValue("tableEntries");
        if (tableEntries == null) {
            return;
        }
        fieldTableViewer.setInput(tableEntries);
    }

    /**
     * Returns a restored sub-tab for this parent when SubTab.findRestored finds one; otherwise it
     * creates and registers a fresh instance, so only the fresh one calls registerInstance.
     */
    public static TextOptionsSubTab getInstance(IndexCreateTab parentIndexTab) {
        ParamMap paramMap = new ParamMap("parentIndexTab", parentIndexTab);
        TextOptionsSubTab textOptionsSubTab = (TextOptionsSubTab)
                SubTab.findRestored(TextOptionsSubTab.class, paramMap);

        if (textOptionsSubTab == null) {
            textOptionsSubTab = new TextOptionsSubTab(parentIndexTab);
            textOptionsSubTab.registerInstance();
        }
        return textOptionsSubTab;
    }

    /**
     * Lays out a three-column grid in which each row holds a label, its control and a help icon.
     * The Field Weights row holds the table-and-buttons block in place of a single control.
     */
    private TextOptionsSubTab(IndexCreateTab parentTab) {
        super(parentTab, SWT.V_SCROLL);

        setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1)
                .grab(true, true).build());

        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(true, true).build());
        GridLayout gridLayout = LayoutBuilder.create().columns(3).equalWidth(false)
                .build();
        composite.setLayout(gridLayout);

        new Label(composite, SWT.NONE).setText("Index Version:");

        versionCombo = WidgetFactory.COMBO.create(composite);
        versionCombo.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(true, false).build());
        versionCombo.add(DEFAULT_OPTION);
        versionCombo.add("Version 1");
        versionCombo.add("Version 2");
        // "Version 3" is offered only when checkConnection passes for ServerVersion.of(3, 2).
        // Because it is appended last, its selection index is 3, which matches what writeState
        // stores.
        if (parentTab.checkConnection(ServerVersion.of(3, 2)))
            versionCombo.add("Version 3");
        versionCombo.select(0);
        versionCombo.addFocusListener(parentTab.getFocusListener() );
        versionCombo.addSelectionListener( new VersionSelectionListener(this, parentTab));
        // The names passed to bindControl are "indexVersion", "language" and "languageOverride".
        bindControl(versionCombo, "indexVersion");
        WidgetUtils.addHelpIcon(composite, "You can specify the version of your text index here." +
                "\n\nMongoDB 3.2 introduced version 3.", 400);

        new Label(composite, SWT.NONE).setText("Default Language:");

        languageCombo = WidgetFactory.COMBO.create(composite);
        languageCombo.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER ).grab(false, false).build());
        languageCombo.add(DEFAULT_OPTION);
        // Languages follow Language.values() order, each one place after "(default)"; writeState
        // converts the display text back through Language.fromFullText.
        for (Language language : Language.values()) {
            languageCombo.add(language.getFullText());
        }
        languageCombo.select(0);
        languageCombo.addFocusListener(parentTab.getFocusListener() );
        languageCombo.addSelectionListener( new LanguageSelectionListener(this, parentTab));
        bindControl(languageCombo, "language");
        WidgetUtils.addHelpIcon(composite, "The default language for the indexed data is English." +
                        "\n\nTo specify a different language, choose from these available languages.",
                400
        );

        new Label(composite, SWT.NONE).setText("Language Override:");

        languageOverrideText = WidgetFactory.TEXT.create(composite);
        languageOverrideText.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER ).grab(false, false).build());
        languageOverrideText.addFocusListener(parentTab.getFocusListener() );
        // The listener runs on every keystroke and also when loadFromServer calls setText.
        languageOverrideText.addModifyListener((ModifyEvent e) -> {
            loadFromTab(parentTab);
            notifyStateChanged();
        });
        bindControl(languageOverrideText, "languageOverride");
        WidgetUtils.addHelpIcon(composite, "To use a field with a name other than \"language\" to specify the Language for a document," +
                " you can specify a language override when creating the index.",
                400
        );

        Label fieldWeightsLabel = new Label(composite, SWT.NONE);
        fieldWeightsLabel.setText("Field Weights:");
        fieldWeightsLabel.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.TOP ).grab(false, false).build());

        buildWeightsSection(composite);

        WidgetUtils.addHelpIcon(composite,
                "For a text index, the weight of an indexed field denotes the significance of the field relative to the other indexed fields." +
                        "\n\nThe default weight is 1 for the indexed fields." +
                        "\n\nWARNING\nChoose the weights carefully in order to prevent the need to reindex.",
                400
        ).setLayoutData( LayoutDataBuilder.create().align(SWT.FILL, SWT.TOP ).hint(24, 24).grab(false, false).build() );

        // The minimum size is measured only after every row has been added, so the vertical scroll
        // range covers the whole form.
        setContent(composite);
        setExpandHorizontal(true);
        setExpandVertical(true);
        setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT) );
    }

    /**
     * Builds the weight table and, beside it, a single column of buttons. It wires cell editing,
     * keyboard navigation, the remove action and the context menu, and it sets the initial rows
     * from indexTab.getIndexModel().getWeights().
     */
    private void buildWeightsSection(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(true, true).build());
        composite.setLayout(GridLayoutFactory.columns(2));

        // TableColumnLayout must be the layout of a composite whose only child is the table, hence
        // this extra wrapper.
        Composite weightsTableComposite = new Composite(composite, SWT.NONE);
        weightsTableComposite.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(true, true).build());
        fieldTable = WidgetFactory.TABLE.create(weightsTableComposite);

        TableColumn fieldColumn = new TableColumn(fieldTable, SWT.NONE);
        fieldColumn.setText("Field");
        TableColumn weightColumn = new TableColumn(fieldTable, SWT.NONE);
        weightColumn.setText("Weight");
        TableColumnLayout layout = new TableColumnLayout();
        // A 6:4 weight split gives the Field column 60% of the width and the Weight column 40%.
        layout.setColumnData(fieldColumn, new ColumnWeightData(6));
        layout.setColumnData(weightColumn, new ColumnWeightData(4));
        weightsTableComposite.setLayout(layout);

        fieldTableViewer = new FieldTableViewer(fieldTable);

        TableViewerColumn fieldViewerNameColumn = new TableViewerColumn(fieldTableViewer, fieldColumn);
        TableViewerColumn fieldViewerWeightColumn = new TableViewerColumn(fieldTableViewer, weightColumn);
        fieldViewerNameColumn.setLabelProvider(new FieldNameLabelProvider(this) );
        fieldViewerWeightColumn.setLabelProvider(new FieldWeightLabelProvider(this) );
        // After an edit in the weight column, the callback runs loadFromTab(indexTab), so edited
        // weights reach the index tab.
        fieldViewerWeightColumn.setEditingSupport(new WeightEditingSupport(fieldTableViewer,
                v -> loadFromTab(indexTab))
        );

        final TableViewerFocusCellManager tableViewerFocusCellManager =
                new TableViewerFocusCellManager(fieldTableViewer, new ColumnFocusStrategy(fieldTableViewer));
        fieldTableViewer.installFocusCellManager(tableViewerFocusCellManager);
        ColumnViewerEditorActivationStrategy columnViewerEditorActivationStrategy =
                new EditorActivationStrategy(fieldTableViewer);
        // TABBING_VERTICAL moves the cell editor between rows with Tab, and KEYBOARD_ACTIVATION
        // lets a key press start editing the focused cell.
        TableViewerEditor.create(fieldTableViewer, tableViewerFocusCellManager, columnViewerEditorActivationStrategy,
                ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

        IndexSpec indexSpec = indexTab.getIndexModel();

        // The content provider is set before setInput, because a JFace viewer must have one before
        // it can take input.
        fieldTableViewer.setContentProvider(new ArrayContentProvider() );
        fieldTableViewer.setInput(indexSpec.getWeights() );


        ActionBinder actionBinder = new ActionBinder();
        actionBinder.bind(ActionId.GENERAL_REMOVE_ITEM)
                .to(this::removeSelectedField);
        // Registered on the table, so the remove action is bound to this table's
        // removeSelectedField.
        ActionRegistry.register(fieldTable, actionBinder);

        fieldTable.addFocusListener(indexTab.getFocusListener() );
        Menu contextMenu = new Menu(fieldTable);
        fieldTable.setMenu(contextMenu);
        // FieldMenuListener fills this menu each time it is shown; it is created empty here.
        contextMenu.addMenuListener(new FieldMenuListener(this, contextMenu) );

        Composite buttonComposite = new Composite(composite, SWT.NONE);
        buttonComposite.setLayoutData(LayoutDataBuilder.create()
                .align(SWT.FILL, SWT.FILL).grab(false, true).build() );
        buttonComposite.setLayout(LayoutBuilder.create().columns(1).margins(5, 2)
                .extendedMargins(0, 0, 0, 0).spacing(0, 0).build() );

        addWeightButton = new Button(buttonComposite, SWT.PUSH);
        addWeightButton.setText("Add Weight(s)...");
        addWeightButton.setLayoutData( LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build() );
        addWeightButton.setAlignment(SWT.CENTER );
        addWeightButton.addSelectionListener(new AddWeightListener(this) );

        removeWeightButton = new Button(buttonComposite, SWT.PUSH);
        removeWeightButton.setText("Remove Weight");
        removeWeightButton.setLayoutData( LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build() );
        removeWeightButton.setAlignment(SWT.CENTER );
        removeWeightButton.addSelectionListener(new RemoveWeightListener(this) );

        moveUpButton = new Button(buttonComposite, SWT.PUSH);
        moveUpButton.setText("Move Up");
        moveUpButton.setAlignment(SWT.CENTER );
        moveUpButton.setLayoutData( LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build() );
        moveUpButton.addSelectionListener( new MoveUpListener(this) );

        moveDownButton = new Button(buttonComposite, SWT.PUSH);
        moveDownButton.setText("Move Down");
        moveDownButton.setLayoutData( LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build() );
        moveDownButton.setAlignment(SWT.CENTER );
        moveDownButton.addSelectionListener( new MoveDownListener(this) );
    }

    /**
     * Drops "Version 3", when listed, from versionCombo whenever the server is older than 3.2.
     */
    public void removeUnsupportedVersions() {
        // The indexOf check makes repeated calls harmless once "Version 3" is gone. The
        // constructor appends it last, so the last index is its position.
        if (!indexTab.checkConnection(ServerVersion.of(3, 2)) && versionCombo.indexOf("Version 3") >= 0) {
            // Remove the last (highest) version
            versionCombo.remove( versionCombo.getItemCount() - 1);
        }
    }

    /**
     * Does nothing unless getSelectedFieldItem finds exactly one DocumentNode row; the removal
     * itself notifies listeners.
     */
    final void removeSelectedField() {
        TableItem selectedWeightItem = getSelectedFieldItem();
        if (selectedWeightItem == null) {
            return;
        }
        removeFieldAt(fieldTable.indexOf(selectedWeightItem) );

    }

    /**
     * Matches the first row whose Field text equals the name exactly, case included; an unknown
     * name changes nothing.
     */
    public void removeField(String name) {
        TableItem tableItem = findItem(name);
        if (tableItem == null)
            return; // Not present
        int weightRow = fieldTable.indexOf(tableItem);
        removeFieldAt(weightRow);
    }

    /**
     * An out-of-range row, including the -1 that indexOf returns for a missing item, returns
     * before loadFromTab and the notification. Only a real removal triggers them.
     */
    private void removeFieldAt(int weightRow) {
        if (weightRow >= 0 && weightRow < fieldTable.getItems().length) {
            fieldTable.remove(weightRow);
        }
        else
            return;
        loadFromTab(indexTab);
        notifyStateChanged();
    }


    /**
     * Returns null when the table is disposed, when no row or more than one row is selected, or
     * when the row's data is not a DocumentNode.
     */
    final TableItem getSelectedFieldItem() {
        if (WidgetUtils.isDisposed(fieldTable)) {
            return null;
        }
        TableItem[] tableItems = fieldTable.getSelection();
        if (tableItems != null && tableItems.length == 1
                && tableItems[0].getData() instanceof DocumentNode) {
            return tableItems[0];
        }
        return null;
    }

    /**
     * Adds a row directly to the table, with the weight stored as an int DocumentNode. It skips
     * duplicate names and does not call loadFromTab, so the caller must push the change into the
     * index tab.
     */
    public void addField(String name, int weight) {
        if (WidgetUtils.isDisposed(fieldTable) || containsField(name))
            return;
        TableItem tableItem = new TableItem(fieldTable, SWT.NONE);
        tableItem.setText(0, name);
        tableItem.setText(1, String.valueOf(weight) );
        tableItem.setData(new DocumentNode(name, FieldType.NUMBER_INT, weight));
    }

    /**
     * Inserts a row at weightPos. Valid positions run from 0 through the row count inclusive, so
     * with 3 rows, 3 appends and 4 is ignored. The field's value must be non-null because toString
     * is called on it. The method runs loadFromTab but sends no notification.
     */
    void insertField(DocumentNode field, int weightPos) {
        if (WidgetUtils.isDisposed(fieldTable) || containsField(field.getName()))
            return;
        if (weightPos < 0 || weightPos > fieldTable.getItems().length)
            return;
        TableItem tableItem = new TableItem(fieldTable, SWT.NONE, weightPos);
        tableItem.setText(0, field.getName());
        tableItem.setText(1, field.getValue().toString());
        tableItem.setData(field);

        loadFromTab(indexTab);
    }

    private boolean containsField(String name) {
        if (WidgetUtils.isDisposed(fieldTable))
            return false;
        return findItem(name) != null;
    }

    /**
     * Scans the rows in order and compares only column 0 text.
     */
    private TableItem findItem(String name) {
        if (WidgetUtils.isDisposed(fieldTable))
            return null;
        for ( TableItem tableItem : fieldTable.getItems() ) {
            if ( tableItem.getText(0).equals(name) ) {
                return tableItem;
            }
        }

        return null;
    }

    @Override
    public String getTabName() {
        return tabName;
    }

    /**
     * Enables or disables the version, language, override and weight controls together.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        versionCombo.setEnabled(enabled);
        languageCombo.setEnabled(enabled);
        languageOverrideText.setEnabled(enabled);
        fieldTable.setEnabled(enabled);

        addWeightButton.setEnabled(enabled);
        removeWeightButton.setEnabled(enabled);
        moveUpButton.setEnabled(enabled);
        moveDownButton.setEnabled(enabled);
    }


    /**
     * Copies each control that is not disposed into the spec. The version is the raw combo index:
     * "(default)"=0, "Version 1"=1, "Version 2"=2 and "Version 3"=3, or -1 with nothing selected.
     * An empty override field is written as an empty string.
     */
    @Override
    public void writeState(IndexSpec indexSpec) {
        if (! WidgetUtils.isDisposed(languageCombo) ) {
            String value = languageCombo.getText();
            String indexLanguage;
            if (DEFAULT_OPTION.equals(value))
                indexLanguage = null;
            else {
                Language language = Language.fromFullText(value);
                // Text that matches no Language is written as a null default language, the same as
                // "(default)".
                indexLanguage = language == null ? null : language.name();
            }
            indexSpec.setDefaultLanguage(indexLanguage);
        }
        if (! WidgetUtils.isDisposed(languageOverrideText) ) {
            String langOverride = languageOverrideText.getText();
            indexSpec.setLanguageOverride(langOverride);
        }
        if (! WidgetUtils.isDisposed(versionCombo) ) {
            int version = versionCombo.getSelectionIndex();
            indexSpec.setTextIndexVersion(version);
        }
        if (! WidgetUtils.isDisposed(fieldTable) ) {
            // The weights go in table row order.
            indexSpec.setWeights( collectFields() );
        }
    }

    @Override
    public boolean validate(boolean showProblems) {
        return true;
    }

    /**
     * Returns a new list each call: the DocumentNode of every row in display order. Rows with
     * other data are skipped, and a disposed table gives an empty list.
     */
    private List collectFields() {
        List nodes = new LinkedList();
        if (WidgetUtils.isDisposed(fieldTable)) {
            return nodes;
        }
        for ( TableItem tableItem : fieldTable.getItems() ) {
            if (tableItem.getData() instanceof DocumentNode)
                nodes.add((DocumentNode) tableItem.getData() );
        }
        return nodes;
    }

    @Override
    public void loadFromServer() {
        // A copy is taken so the viewer's input is not the model's own weights list.
        IndexSpec indexSpec = indexTab.getIndexModel().copy();
        fieldTableViewer.setInput(indexSpec.getWeights() );
        // A null default language leaves the combo on its current entry. So does a name that
        // getLanguageFromName cannot resolve, or a language missing from the combo.
        if ( indexSpec.getDefaultLanguage() != null ) {
            if (! WidgetUtils.isDisposed(languageCombo) ) {
                Language language= Language.getLanguageFromName(indexSpec.getDefaultLanguage());
                if (language != null) {
                    int idx = languageCombo.indexOf( language.getFullText() );
                    if (idx >= 0 && idx < languageCombo.getItemCount())
                        languageCombo.select(idx);
                }
            }
        }
        // Selected before the override text, whose modify listener writes every control into the model.
        if ( indexSpec.getTextIndexVersion() != null ) {
            if (! WidgetUtils.isDisposed(versionCombo) ) {
                int idx= indexSpec.getTextIndexVersion();
                // The stored index must fit the combo. With 3 in the model but no "Version 3"
                // entry, the count is 3 and the selection is left unchanged.
                if (idx >= 0 && idx < versionCombo.getItemCount())
                    versionCombo.select(idx);
            }
        }
        if ( indexSpec.getLanguageOverride() != null ) {
            if (! WidgetUtils.isDisposed(languageOverrideText) ) {
                String langOverride= indexSpec.getLanguageOverride();
                languageOverrideText.setText(langOverride);
            }
        }
        // Notifies once at the end, after all controls have been updated.
        notifyStateChanged();
    }


    public static String getSubordinateStateKey() {
        return "indextextoptionssubtab";
    }

    /**
     * Stores the current rows under "tableEntries", the key restoreState reads, before the common
     * state.
     */
    public TextOptionsSubTabState saveState() {
        TextOptionsSubTabState state = new TextOptionsSubTabState();
        saveTableEntries(state);
        saveCommonState(state);
        return state;
    }

    private void saveTableEntries(TextOptionsSubTabState state) {
        List fields = collectFields();
        state.putValue("tableEntries", fields);
    }

    @Override
    public PersistentState getState() {
        return saveState();
    }


}
