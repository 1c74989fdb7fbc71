package t3.dataman.gui.index;

import static t3.utils.gui.Layouts.columns;
import static t3.utils.swt.GridDataBuilder.gridData;
import static t3.utils.swt.GridLayoutBuilder.gridLayout;
import static t3.utils.swt.WidgetUtils.createCheckbox;
import static t3.utils.swt.WidgetUtils.scaled;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.index.editing.FieldNameEditingSupport;
import t3.dataman.gui.index.editing.IndexTypeEditingSupport;
import t3.dataman.gui.index2.IndexSpec;
import t3.dataman.gui.index.validation.IndexOptionsValidator;
import t3.dataman.gui.index.support.IndexType;
import t3.utils.actions.ActionBinder;
import t3.utils.actions.ActionId;
import t3.utils.actions.ActionRegistry;
import t3.utils.docsview.ColumnFocusStrategy;
import t3.utils.docsview.FieldTableViewer;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.gui.EditorActivationStrategy;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;

/**
 * Sub-tab of the index create tab for the indexed fields and the unique, sparse, expire-after and
 * background options. Edits to the fields or options end in a call to loadFromTab(indexTab) on the
 * parent index tab.
 */
public final class IndexFieldsSubTab extends IndexSubTab implements SubTab {
	@SuppressWarnings("unused")
	final static String marker = "$3T_shuffle$";
	final static String wildcardMarker = "$**";

	// title of the tab
	private final static String tabName = "Fields";

	// the field table that contains the fields of this index
	Table fieldTable;

	// the viewer operating on fieldTable.
	FieldTableViewer tableViewer;

	// buttons for adding, removing and re-positioning field entries.
	private Button addFieldButton;
	private Button removeFieldButton;
	private Button moveUpButton;
	private Button moveDownButton;

	// the checkbox specifying the index unique flag
	private Button uniqueButton;

	// the checkbox specifying the index sparse flag
	Button sparseButton;

	// checkbox for specifying the use of a time-to-live index
	Button expireButton;

	// text control specifying expiration time for TTL index
	Text expireSecondsText;

	// label indicating SECONDS after the expire after seconds number
	private Label secondsLabel;

	// checkbox specifying building this index in the background instead of in the foreground
	private Button backgroundButton;

	// selection listener that updates the parent index tab if state changes
	private final SelectionAdapter refreshListener = new RefreshSelectionListener(this);

	public static String getSubordinateStateKey() {
		return "indexfieldssubtab";
	}

	/**
	 * The snapshot holds the table rows under "tableEntries", and saveOptionsStage adds the option
	 * controls to the same state object.
	 */
	public IndexFieldsSubTabState captureState() {
		final IndexFieldsSubTabState tabState = new IndexFieldsSubTabState();

		saveEntries(tabState);
		saveOptionsStage(tabState);

		return tabState;
	}

	@SuppressWarnings("unchecked")
	private void saveEntries(IndexFieldsSubTabState state) {

		// Only rows whose data is a DocumentNode are saved, in table order, so a restore brings
		// back the same key order. Rows without such data are dropped.
		TableItem[] items = fieldTable.getItems();

		List<DocumentNode> fieldEntries = new LinkedList<>();
		for (TableItem item : items) {
			if (item.getData() instanceof DocumentNode) {
				fieldEntries.add((DocumentNode) item.getData());
			}
		}

		// restoreEntries reads this key back, so the two literals must stay identical.
		state.put("tableEntries", fieldEntries);
	}

	/**
	 * Saving and capturing are the same operation for this tab.
	 */
	@Override
	public PersistentState saveState() {
		return this.captureState();
	}

	//---------------------------------------------------------------------------
	// constructor(s)
	//---------------------------------------------------------------------------

	IndexFieldsSubTab(IndexFieldsSubTabState state, ParamMap params) {
		// The parent tab comes out of the ParamMap under "parentIndexTab", the key getInstance
		// uses. The private constructor builds every widget before any saved entries are loaded.
		this((IndexCreateTab) params.get("parentIndexTab"));
		// Entries are put in before finishRestore runs.
		restoreEntries(state);
		finishRestore();
	}

	// puts the saved field entries back into the table, if there are any
	private void restoreEntries(IndexFieldsSubTabState state) {
		// A state without "tableEntries" leaves the table empty instead of failing. A value under
		// that key that is not a List makes the cast throw.
		final List<?> entries = (List<?>) state.get("tableEntries");
		if (entries == null) {
			return;
		}
		// The saved list itself becomes the viewer input.
		tableViewer.setInput(entries);
	}

	public static IndexFieldsSubTab getInstance(IndexCreateTab parentTab) {

		final ParamMap params = new ParamMap("parentIndexTab", parentTab);
		// When SubTab.restore yields null, a fresh tab is built and runs finishCreation instead of
		// the finishRestore that the restoring constructor calls. Either way the result is
		// non-null.
		IndexFieldsSubTab tab = (IndexFieldsSubTab) SubTab.restore(IndexFieldsSubTab.class, params);
		if (tab == null) {
			tab = new IndexFieldsSubTab(parentTab);
			tab.finishCreation();
		}

		return tab;
	}

	/**
	 * Builds all widgets. The table, viewer, buttons and text fields are assigned only here and in
	 * its helpers.
	 */
	private IndexFieldsSubTab(IndexCreateTab parentTab) {
		super(parentTab, SWT.NONE);

		Composite content;	// the "inside" of the tab

		// arrange the widgets inside the tab
		this.setLayoutData(gridData().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).build());
		// One column whose content grows both ways to fill the scrolled area that setContent sets
		// below.
		this.setLayout(columns(1));
		this.setExpandHorizontal(true);
		this.setExpandVertical(true);

		// the content of this scrolled tab
		content = new Composite(this, SWT.NONE);
		content.setLayout(gridLayout().build());
		content.setLayoutData(gridData().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).build());

		// build the panel listing the fields comprising this key, then the options panel
		buildFieldsSection(content);
		// The fields section is built first, so it sits above the options group in the one-column
		// layout.
		buildIndexOptions(content);

		this.setContent(content);
	}

	//---------------------------------------------------------------------------
	// widget-building helpers
	//---------------------------------------------------------------------------

	/**
	 * Helper function for building the pane that contains the field list and a label for this pane
	 */
	@SuppressWarnings("unchecked")
	private void buildFieldsSection(Composite parent) {

		TableColumn keyColumn, typeColumn;		// field/index type columns
		Composite tableGroup;
		Composite tableComp;
		Composite buttonComp;		// composite containing the buttons beside the field list
		Label fieldLabel;

		final Composite fieldsPanel = new Composite(parent, SWT.NONE);
		fieldsPanel.setLayout(gridLayout().numColumns(1).equalWidth(false).build());
		fieldsPanel.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		// the panel contains a label that reads "Indexed Fields:"...
		fieldLabel = new Label(fieldsPanel, SWT.NONE);
		fieldLabel.setText("Indexed Fields:");
		fieldLabel.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

		// ...followed by the table of fields and the buttons next to it
		tableGroup = new Composite(fieldsPanel, SWT.NONE);
		tableGroup.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		tableGroup.setLayout(columns(2));

		// the composite containing the table
		tableComp = new Composite(tableGroup, SWT.NONE);
		tableComp.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		fieldTable = WidgetFactory.TABLE.create(tableComp);

		// the header text reads "Field" for the key column
		keyColumn = new TableColumn(fieldTable, SWT.NONE);
		keyColumn.setText("Field");

		// the header text reads "Index Type" for the type column
		typeColumn = new TableColumn(fieldTable, SWT.NONE);
		typeColumn.setText("Index Type");

		// a TableColumnLayout adapts the column sizes when the composite is resized
		final TableColumnLayout columnLayout = new TableColumnLayout();
		// Weights 6:4 split the table width 60/40, e.g. 500 px gives the Field column 300 and the
		// Index Type column 200.
		columnLayout.setColumnData(keyColumn, new ColumnWeightData(6));
		columnLayout.setColumnData(typeColumn, new ColumnWeightData(4));
		tableComp.setLayout(columnLayout);

		tableViewer = new FieldTableViewer(fieldTable);

		final TableViewerColumn keyViewerColumn;
		final TableViewerColumn typeViewerColumn;

		keyViewerColumn = new TableViewerColumn(tableViewer, keyColumn);
		typeViewerColumn = new TableViewerColumn(tableViewer, typeColumn);

		// the way this works is: for each row, the label provider's getText
		// method will be called for each of the row's columns.
		keyViewerColumn.setLabelProvider(new IndexFieldNameLabelProvider(this));
		typeViewerColumn.setLabelProvider(new IndexTypeLabelProvider(this));

		// setting the editing support objects will cause the columns to become editable
		keyViewerColumn.setEditingSupport(new FieldNameEditingSupport(tableViewer, node -> loadFromTab(indexTab)));
		// The chosen description is mapped back to an IndexType. An unknown description leaves the
		// node unchanged and skips the reload.
		typeViewerColumn.setEditingSupport(new IndexTypeEditingSupport(tableViewer, (baseNode, newValue) -> {
			final IndexType type = IndexType.fromDescription(newValue);
			if (type == null) {
				return;
			}

			// The node stores the type's raw value (Integer or String), not its description.
			// IndexTypeLabelProvider turns it back into text with fromValue.
			baseNode.setValue(type.getValue());
			loadFromTab(indexTab);
		}));

		// the focus cell manager allows the "current" focus cell to be tracked.
		// the column focus strategy takes into account the "current column".
		final TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(tableViewer, new ColumnFocusStrategy(tableViewer));
		tableViewer.setFocusCellManager(focusCellManager);

		// the activation strategy decides which events lead to an editor opening
		final EditorActivationStrategy actStrategy = new EditorActivationStrategy(tableViewer);

		// the final editor manager - linking together the viewer, the viewer's
		// cell manager, and the activation strategy
		TableViewerEditor.create(tableViewer, focusCellManager, actStrategy, ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

		// ArrayContentProvider takes arrays and collections, so the restored List can be the input
		// as it is.
		tableViewer.setContentProvider(new ArrayContentProvider());

		// the menu for the field table allows one to remove a field
		final Menu tableMenu = new Menu(fieldTable);
		fieldTable.setMenu(tableMenu);
		tableMenu.addMenuListener(new RemoveMenuListener(this, tableMenu));

		// bind the remove action to the table
		final ActionBinder binder = new ActionBinder();
		// The keyboard remove action and the context menu item both end in removeSelectedField.
		binder.forAction(ActionId.GENERAL_REMOVE_ITEM).execute(this::removeSelectedField);
		ActionRegistry.register(fieldTable, binder);

		// set the tab's focus listener on the table
		fieldTable.addFocusListener(indexTab.getFocusListener());

		// define drag modes - copy, move and default
		final int dragDropModes = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT;

		// only transferred as text
		final Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };

		// attach the drag listener to the table viewer
		tableViewer.addDragSupport(dragDropModes, transferTypes, new FieldDragSource(this));

		// attach the drop listener to the table viewer
		tableViewer.addDropSupport(dragDropModes, transferTypes, new FieldDropListener(this, tableViewer));

		// the vertically stacked buttons next to the table
		buttonComp = new Composite(tableGroup, SWT.NONE);
		buttonComp.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(false, true).build());
		// Zero margins keep the button column flush with the top of the table.
		buttonComp.setLayout(gridLayout().numColumns(1).spacing(5, 2).extendedMargins(0, 0, 0, 0).margins(0, 0).build());

		// the buttons are: 'Add Field(s)...', 'Remove Field', 'Move Up', 'Move Down'
		addFieldButton = new Button(buttonComp, SWT.PUSH);
		addFieldButton.setText("Add Field(s)...");
		addFieldButton.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		addFieldButton.setAlignment(SWT.CENTER);
		addFieldButton.addSelectionListener(new AddFieldListener(this));

		removeFieldButton = new Button(buttonComp, SWT.PUSH);
		removeFieldButton.setText("Remove Field");
		removeFieldButton.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		removeFieldButton.setAlignment(SWT.CENTER);
		removeFieldButton.addSelectionListener(new RemoveFieldButtonListener(this));

		moveUpButton = new Button(buttonComp, SWT.PUSH);
		moveUpButton.setText("Move Up");
		moveUpButton.setAlignment(SWT.CENTER);
		moveUpButton.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		moveUpButton.addSelectionListener(new MoveUpListener(this));

		moveDownButton = new Button(buttonComp, SWT.PUSH);
		moveDownButton.setText("Move Down");
		moveDownButton.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		moveDownButton.setAlignment(SWT.CENTER);
		moveDownButton.addSelectionListener(new MoveDownListener(this));
	}

	/**
	 * Returns the row only when exactly one is selected. No selection, two or more rows, or a
	 * disposed table all give null.
	 */
	final TableItem getSelectedItem() {
		if (WidgetUtils.isDisposed(fieldTable)) {
			return null;
		}

		// get the currently selected TableItem...
		final TableItem[] selection = fieldTable.getSelection();
		if (selection == null || selection.length != 1) {
			return null;
		}

		// return the selected item
		return selection[0];
	}

	/**
	 * Removes the single selected row through the viewer, by its data element, which keeps the
	 * viewer's elements and the table rows in step. With no single selection it does nothing.
	 */
	final void removeSelectedField() {
		final TableItem entry = getSelectedItem();
		if (entry == null) {
			return;
		}
		
		// convert the TableItem to its list index, and see if it is in bounds
		final int removableIndex = fieldTable.indexOf(entry);
		if (removableIndex < 0 || removableIndex >= fieldTable.getItems().length) {
			return;
		}
		
		// get the actual TableItem from the list via the index...
		final TableItem removableItem = fieldTable.getItems()[removableIndex];

		// and remove it via the viewer, passing the DocumentNode that was the item's data
		this.tableViewer.remove(removableItem.getData());
		// Runs after the removal, so loadFromTab reads the table without that row.
		this.loadFromTab(this.indexTab);
	}

	/**
	 * Appends a field unless a row already shows the same name in column 0. Adding the same name
	 * twice leaves one row.
	 */
	@SuppressWarnings("unchecked")
	void addEntry(String key, IndexType type) {
		if (WidgetUtils.isDisposed(fieldTable)) {
			return;
		}

		// no one may be added twice!
		if (containsField(key)) {
			return;
		}
		
		final FieldType fieldType;
		// Integer-valued types become NUMBER_INT nodes and all others STRING nodes, the same rule
		// buildFieldsDocument applies.
		if (type.getValue() instanceof Integer) {
			fieldType = FieldType.NUMBER_INT;
		} else {
			fieldType = FieldType.STRING;
		}
		this.tableViewer.add(new DocumentNode(key, fieldType, type.getValue()));
		this.loadFromTab(indexTab);
	}

	/**
	 * Inserts a row at a position from 0 to the row count inclusive, where the row count appends.
	 * Duplicate names and positions out of range are ignored. The row is made as a TableItem
	 * directly and the type text is stored as a STRING node.
	 */
	@SuppressWarnings("unused")
	private void insertItem(String key, String type, int index) {
		if (WidgetUtils.isDisposed(fieldTable)) {
			return;
		}

		// no one may be added twice!
		if (containsField(key)) {
			return;
		}

		if (index < 0 || index > fieldTable.getItems().length) {
			return;
		}

		// create the item at the given position
		final TableItem item = new TableItem(fieldTable, SWT.NONE, index);
		item.setText(0, key);
		item.setText(1, type);
		
		item.setData(new DocumentNode(key, FieldType.STRING, type));

		this.loadFromTab(indexTab);
	}

	/**
	 * Finds a TableItem in the field table by the name of the field that it displays in its first column.
	 */
	final TableItem findItem(String name) {
		if (WidgetUtils.isDisposed(fieldTable)) {
			return null;
		}

		// find the first item whose first(zeroth) column/cell contains the searched name in its text
		for (TableItem item : fieldTable.getItems()) {
			// equals needs the whole cell text to match, case included. A name that is only part
			// of the cell text is not found, and the first matching row wins.
			if (item.getText(0).equals(name)) {
				return item;
			}
		}

		// finally, return null if the search came up empty
		return null;
	}

	/**
	 * Duplicate check by displayed name. A disposed table reports no match.
	 */
	private boolean containsField(String key) {
		if (WidgetUtils.isDisposed(fieldTable)) {
			return false;
		}

		return findItem(key) != null;
	}

	/*
	 * Helper function for building the options panel containing several different index options (e.g. sparse, unique)
	 */
	private Group buildIndexOptions(Composite parent) {
		// Builds the options group. Its four columns hold unique and sparse in the first row, and
		// the expire panel spans all four to form the second row.
		Group optionsPanel;
		TabComposite optionsOuterPanel;
		TabComposite expireOuterPanel;

		// ROW ONE: UNIQUE AND SPARSE OPTIONS

		// the outer panel comprises the groups of options: Unique, Sparse, Expire and Background.
		optionsPanel = new Group(parent, SWT.SHADOW_NONE);
		optionsPanel.setText("Index Options");
		optionsPanel.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		optionsPanel.setLayout(gridLayout().numColumns(4).equalWidth(false).spacing(20, 5).build());

		// the unique options panel contains the unique flag checkbox at the left
		optionsOuterPanel = new TabComposite(optionsPanel, SWT.NONE);
		optionsOuterPanel.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		optionsOuterPanel.setLayout(gridLayout().numColumns(2).spacing(2, 5).extendedMargins(0 ,0, 0, 0).margins(0, 0).build());

		// the actual options checkbox. a description of the option follows on the right...
		uniqueButton = createCheckbox(optionsOuterPanel);
		uniqueButton.setText("Unique");
		uniqueButton.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		uniqueButton.addSelectionListener(new UniqueSelectionListener(this));
		uniqueButton.addFocusListener(indexTab.getFocusListener());
		uniqueButton.addSelectionListener(refreshListener);

		registerStateControl(uniqueButton, "unique");

		// the explanatory text on the side of this option checkbox
		WidgetUtils.addHelpText(optionsOuterPanel, "Set this if you want to create a unique index.\n\n"
				+ "A unique index will prevent the insertion of documents where the index key(s) match(es) an "
				+ "already existing value in the collection.\n\n"
				+ "The unique constraint is often combined with the sparse option.", 400);

		// the sparse options panel contains the sparse flag checkbox at the left
		optionsOuterPanel = new TabComposite(optionsPanel, SWT.NONE);
		optionsOuterPanel.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		optionsOuterPanel.setLayout(columns(2));

		sparseButton = createCheckbox(optionsOuterPanel);
		sparseButton.setText("Sparse");
		sparseButton.addSelectionListener(new SparseSelectionListener(this));
		sparseButton.addFocusListener(indexTab.getFocusListener());
		sparseButton.addSelectionListener(refreshListener);

		registerStateControl(sparseButton, "sparse");

		// the explanatory text on the side of this option checkbox
		WidgetUtils.addHelpText(optionsOuterPanel, "Set this if you want to create a sparse index.\n\n"
				+ "Sparse indexes omit references to documents that do not include the indexed field.\n\n"
				+ "For fields that are only present in some documents, sparse indexes may provide significant space savings.", 400);

		// ROW TWO: TTL FIELD EXPIRATION OPTIONS

		// this panel contains the expire button, the seconds text field, a "Seconds" description label, and the background check button
		expireOuterPanel = new TabComposite(optionsPanel, SWT.NONE);
		expireOuterPanel.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).span(4, 1).grab(true, false).build());
		// Five columns hold, in creation order, the expire checkbox, the seconds field, the
		// "Seconds" label, the help text and the background panel.
		expireOuterPanel.setLayout(columns(5));

		// the expire checkbox. enables the "Expire After" option
		expireButton = createCheckbox(expireOuterPanel);
		expireButton.setText("Expire After");
		expireButton.addFocusListener(indexTab.getFocusListener());
		expireButton.addSelectionListener(new ExpireSelectionListener(this));
		expireButton.addFocusListener(indexTab.getFocusListener());
		expireButton.addSelectionListener(refreshListener);

		registerStateControl(expireButton, "expire");

		// the expire text field, into which the user may specify the seconds after which an index is expired
		expireSecondsText = WidgetFactory.TEXT.create(expireOuterPanel);
		// The width hint is five scaled line heights, e.g. a scaled height of 16 gives 80 px. SWT.DEFAULT
		// leaves the height to the default.
		expireSecondsText.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(false, false).hint(5 * scaled(expireSecondsText.getLineHeight()), SWT.DEFAULT).build());
		expireSecondsText.addFocusListener(indexTab.getFocusListener());
		// Starts disabled. ExpireSelectionListener and loadFromServer enable it when Expire After
		// is checked.
		expireSecondsText.setEnabled(false);
		// Every keystroke calls loadFromTab, even while the text is not yet a number. validate is
		// where such text is rejected.
		expireSecondsText.addModifyListener(event -> {
			loadFromTab(indexTab);
			refreshLayout();
		});

		registerStateControl(expireSecondsText, "expireSeconds");

		// the input for the seconds parameter is followed by a descriptive "Seconds" label
		secondsLabel = new Label(expireOuterPanel, SWT.NONE);
		secondsLabel.setText("Seconds");

		WidgetUtils.addHelpText(expireOuterPanel, "TTL indexes are special indexes that MongoDB can use to automatically remove documents from a collection after a certain amount of time.\n\n"
				+ "Specify the time to live in seconds that documents should remain in the collection for.\n\n"
				+ "The indexed field must be a date type.", 400);

		// the panel holding the background option, placed at the end of the expire row
		final TabComposite backgroundOuter = new TabComposite(expireOuterPanel, SWT.NONE);
		backgroundOuter.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		backgroundOuter.setLayout(columns(1));

		// right-aligned panel holding the background checkbox and its description
		final TabComposite backgroundInner = new TabComposite(backgroundOuter, SWT.NONE);
		// Right alignment with horizontal grab pushes the background option to the far end of the
		// expire row.
		backgroundInner.setLayoutData(gridData().align(SWT.RIGHT, SWT.CENTER).grab(true, false).build());
		backgroundInner.setLayout(columns(2));

		// the actual options checkbox. a description of the option follows on the right...
		backgroundButton = createCheckbox(backgroundInner);
		backgroundButton.setText("Create In Background");
		backgroundButton.setLayoutData(gridData().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
		backgroundButton.addFocusListener(indexTab.getFocusListener());
		backgroundButton.addSelectionListener(refreshListener);
		backgroundButton.addSelectionListener(new BackgroundSelectionListener(this));

		registerStateControl(backgroundButton, "background");

		// the explanatory text on the side of this option checkbox
		WidgetUtils.addHelpText(backgroundInner, "Set this if you want to create the index in the background.\n\n"
				+ "By default, MongoDB builds indexes in the foreground, which prevents all read and write operations to the database while the index builds. "
				+ "Background index construction allows read and write operations to continue while building the index.\n\n"
				+ "Background index builds take longer to complete and result in an index that is initially larger, or less compact, than an index built "
				+ "in the foreground. Over time, the compactness of indexes built in the background will approach foreground-built indexes.", 400);

		return optionsPanel;
	}

	/**
	 * Reports false once the checkbox is disposed.
	 */
	public boolean isSparseSelected() {
		if (WidgetUtils.isDisposed(sparseButton)) {
			return false;
		}
		return sparseButton.getSelection();
	}

	//----------------------------------------------------------------------------
	// overridden methods
	//----------------------------------------------------------------------------

	@Override
	public String getTabName() {
		return tabName;
	}

	@Override
	public void loadFromServer() {
		// Nothing to load before the viewer exists or while the parent has no index model.
		if (tableViewer == null || indexTab == null || indexTab.getIndexModel() == null) {
			return;
		}
		final IndexSpec spec;
		
		spec = indexTab.getIndexModel().copy();

		// set the table input for our viewer from the index keys
		tableViewer.setInput(spec.getKeys().getNodes());

		// set the option selections
		if (!WidgetUtils.isDisposed(uniqueButton)) {
			uniqueButton.setSelection(spec.isUnique());
		}

		if (!WidgetUtils.isDisposed(sparseButton)) {
			sparseButton.setSelection(spec.isSparse());
		}

		// Set before the expire text, whose modify listener writes every control into the model.
		if (!WidgetUtils.isDisposed(backgroundButton)) {
			backgroundButton.setSelection(spec.isBackground());
		}

		// The expire controls are set only when the spec has a value. A spec without one leaves
		// the checkbox and text as they were.
		if (!WidgetUtils.isDisposed(expireButton) && spec.getExpireAfterSeconds() != null) {
			expireButton.setSelection(true);

			final Long expireSeconds = spec.getExpireAfterSeconds();
			expireSecondsText.setEnabled(true);
			expireSecondsText.setText(Long.toString(expireSeconds));
		}

		refreshLayout();
	}

	@Override
	public void setEnabledState(boolean enabled) {
		fieldTable.setEnabled(enabled);

		uniqueButton.setEnabled(enabled);

		sparseButton.setEnabled(enabled);

		expireButton.setEnabled(enabled);
		// The seconds field is enabled only when the tab is enabled and Expire After is checked.
		// The other controls follow the flag alone.
		expireSecondsText.setEnabled(enabled && expireButton.getSelection());
		secondsLabel.setEnabled(enabled);

		backgroundButton.setEnabled(enabled);
		
		addFieldButton.setEnabled(enabled);
		removeFieldButton.setEnabled(enabled);
		moveUpButton.setEnabled(enabled);
		moveDownButton.setEnabled(enabled);
	}

	@Override
	public void writeState(IndexSpec spec) {
		// A null spec is ignored. Keys are always rebuilt from the table. A disposed checkbox
		// leaves that flag in the spec untouched. Expire-after becomes null when unchecked or
		// unparseable.
		if (spec == null) {
			return;
		}
		
		spec.setKeys(buildFieldsDocument());
		if (!WidgetUtils.isDisposed(uniqueButton)) {
			spec.setUnique(uniqueButton.getSelection());
		}
		
		if (!WidgetUtils.isDisposed(sparseButton)) {
			spec.setSparse(sparseButton.getSelection());
		}
		
		spec.setExpireAfterSeconds(this.getExpireAfter());
		
		if (!WidgetUtils.isDisposed(backgroundButton)) {
			spec.setBackground(backgroundButton.getSelection());
		}
	}

	@Override
	public boolean validate(boolean errorDialog) {
		// Disposed expire controls skip every check, the field check included, and count as valid.
		if (WidgetUtils.isDisposed(expireButton) || WidgetUtils.isDisposed(expireSecondsText)) {
			return true;
		}

		// if this is enabled, ensure a valid number is in the text field
		if (expireButton.getSelection()) {
			final Long expireNumber = getExpireAfter();
			// null covers empty and non-numeric text. 0 passes and negatives fail, e.g. "" and
			// "12s" fail, "0" passes, "-1" fails.
			if (expireNumber == null || expireNumber < 0) {
				if (errorDialog) {
					MessageBoxes.showError(getShell(), "Invalid Expire After", IndexOptionsValidator.getExpireAfterError());
				}
				return false;
			}
		}

		// The field list is checked only after the expire value passes. The first failure stops
		// validation, and a dialog is shown only when errorDialog is true.
		final Optional<String> errorMessage = IndexOptionsValidator.validateFields(buildFieldsDocument());
		if (errorMessage.isPresent()) {
			if (errorDialog) {
				MessageBoxes.showError(getShell(), "Error in " + tabName, errorMessage.get());
			}
			return false;
		}

		return true;
	}

	/**
	 * Builds the key document from the table rows. A disposed table gives an empty document.
	 */
	@SuppressWarnings("unchecked")
	private Document2 buildFieldsDocument() {
		final Document2 fields = new Document2();
		
		if (WidgetUtils.isDisposed(fieldTable)) {
			return fields;
		}
		
		for (TableItem item : fieldTable.getItems()) {
			final DocumentNode source;
			
			if (!(item.getData() instanceof DocumentNode)) {
				continue;
			}
			
			source = (DocumentNode) item.getData();
			// Rows are skipped when their value is neither String nor Integer, or when no
			// IndexType matches it.
			if (!(source.getValue() instanceof String) && !(source.getValue() instanceof Integer)) {
				continue;
			}
			
			final IndexType type = IndexType.fromValue(source.getValue());
			if(type == null) {
				continue;
			}
			
			final FieldType fieldType;
			if (type.getValue() instanceof Integer) {
				fieldType = FieldType.NUMBER_INT;
			} else {
				fieldType = FieldType.STRING;
			}
			
			// The name comes from the displayed column-0 text, not from the node. Rows are added
			// in table order, so the key order follows the display order.
			fields.addNode(new DocumentNode(fields, item.getText(0), fieldType, type.getValue()));
		}
		
		return fields;
	}

	/**
	 * Returns null when the expire controls are disposed, when the checkbox is unchecked, or when
	 * the text is not a valid long.
	 */
	private Long getExpireAfter() {
		if (WidgetUtils.isDisposed(expireButton) || WidgetUtils.isDisposed(expireSecondsText)) {
			return null;
		}

		if (expireButton.getSelection()) {
			try {
				// parseLong does not trim, so " 60" gives null. Negative numbers parse and are
				// left to validate.
				return Long.parseLong(expireSecondsText.getText());
			} catch (NumberFormatException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@SuppressWarnings("unused")
	private final static String typeName = "IndexFieldsSubTab";
}
