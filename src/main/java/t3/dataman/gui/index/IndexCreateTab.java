/*
 * Builds the tab for defining one MongoDB index: a collection selector, a name row with the create
 * button, a folder of six option stages and a status row. All stages share one IndexSpec; the name
 * field and loadModel write it, and the build listener sends it to the service, whose callbacks
 * onIndexBuilt and onBuildFailed re-enable the controls and swap the status icon. The layout must
 * exist before setControlsEnabled runs, because that method touches every stage without null
 * checks. After creation or restore, a scheduled schema scan fills schemaDoc with field names plus
 * an all-text-fields entry. saveState collects every stage into an IndexTabState that the restore
 * constructor reads back.
 */
package t3.dataman.gui.index;

import com.google.common.base.Strings;

import java.util.Optional;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.AppSession;
import t3.dataman.gui.CollectionSelector;
import t3.dataman.gui.SelectorLevel;
import t3.dataman.gui.index2.IndexSpec;
import t3.utils.StringChecks;
import t3.utils.TabDecorator;
import t3.utils.TabKind;
import t3.utils.analysis.schema.CollectionSchemaScanner;
import app.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.document.Document2;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.gui.FocusState;
import t3.utils.gui.FocusTraversable;
import t3.utils.gui.GridLayoutFactory;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.prefs.PreferenceStore;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.ui.CollectionContext;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.ui.SubTabFolder;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;
import t3.utils.ui.tabs.ConnectionTabContent;
import t3.utils.ui.tabs.ContentTab;

/**
 * UI for creating and modifying indices, one index at a time
 */
public final class IndexCreateTab extends ConnectionTabContent implements SchemaScanListener,
		CollectionContext, FocusTraversable {


	private final static String TYPE_NAME = "IndexTab";

	private static final String CREATE_INDEX_LABEL = "Create Index";

	private static final String RECREATE_INDEX_LABEL = "Re-create Index";


	/**
	 * Key of the extra node appended to every scanned schema before it becomes schemaDoc, typed as
	 * ALL_TEXT_FIELDS.
	 */
	private static final String ALL_TEXT_FIELDS_KEY = "$** (all text fields)";

	/**
	 * Owning session; supplies the service that builds indexes and receives the active shell
	 * whenever a tab control gains focus.
	 */
	final AppSession appWindow;

	private final ContentTab tabItem;

	/**
	 * the schema used for detecting field names and field data types
	 */
	private Document2 schemaDoc = new Document2();

	/**
	 * the model contains all the information set on the different stages by the user
	 */
	final IndexSpec indexModel = new IndexSpec();
	

	// top-level UI elements. They are always displayed.
	// They are not part of any stage sub-tab

	private Composite nameRow;

	/**
	 * the name of the index in the DB as it was last seen by the server.
	 * it is null when we are creating a new index.
	 */
	String originalName;
	
	/**
	 * whether we are talking about a new index (true) or an existing one (false)
	 */
	boolean isAddNew;

	/**
	 * the name of the index as it has currently been entered by the user
	 */
	private Text nameField;

	/**
	 * the selector for the database, collection and index, above the name row
	 */
	CollectionSelector collectionSelector;

	/**
	 * Its label changes from create to re-create once a build succeeds, and it is disabled while a
	 * build runs.
	 */
	private Button createButton;

	/**
	 * Holds exactly one status widget at a time; the show*Icon methods dispose it and put a new
	 * one in its place.
	 */
	private Composite statusIconHolder;

	/**
	 * Starts as an empty label so that the first show*Icon call always has a widget to dispose.
	 */
	private Control statusIcon;
	
	// the stages


	SubTabFolder stageFolder;

	/**
	 * Previously selected stage; the selection listener refreshes it once more before moving to
	 * the new stage, and a restore resets it from the folder selection.
	 */
	Composite activeStage;

	/**
	 * TOP_LEVEL_TAB makes traverseToNext and traverseToPrevious return false, while STAGES makes
	 * them page through the stage folder; the focus and selection listeners switch between the
	 * two.
	 */
	FocusState focusState = FocusState.TOP_LEVEL_TAB;
	
	/**
	 * Assigned once in createStageFolder and then used without null checks by setControlsEnabled,
	 * refreshFields, selectStageWithErrors and saveState.
	 */
	private IndexFieldsSubTab fieldsStage;
	private TextOptionsSubTab textOptionsStage;
	
	private IndexGeoOptionsTab geoOptionsStage;
	private IndexPartialIndexOptionsSubTab partialIndexStage;
	private IndexJsonTab jsonStage;
	private IndexCollationSubTab collationStage;
	
	/**
	 * One listener shared by the create button and the stage folder, and handed to stages through
	 * getFocusListener.
	 */
	private final FocusListener focusListener = new ActivateTabOnFocus(this);

	private Composite statusRow;

	/**
	 * Set by the build listener when a build starts, and by onIndexBuilt or onBuildFailed when it
	 * ends.
	 */
	Label statusLabel;

	/**
	 * 
	 * @param parent the UI parent
	 * @param appWindow the containing application window
	 * @param addNew whether we are creating a new index (true) or modifying an existing one
	 * @param conn the connection parameters
	 * @param dbOfIndex the database the index is in
	 * @param collOfIndex the collection the index is in
	 * @param nameOfIndex the name of the index
	 * @param tabItem the tab in which this tab is shown
	 */
	public static IndexCreateTab create(final Composite parent, final AppSession appWindow, boolean addNew, ServerConnection conn, String dbOfIndex,
			String collOfIndex,
			String nameOfIndex,
			ContentTab tabItem) {
	
		// The private constructor only builds widgets; finishCreation and the scan scheduling
		// happen here, after the instance is complete.
		IndexCreateTab tab = new IndexCreateTab(parent, appWindow, addNew, conn, dbOfIndex, collOfIndex,
				nameOfIndex,
				tabItem);
		
		tab.finishCreation();
		// The scan is scheduled rather than run inline, so schemaDoc stays empty until
		// schemaScanDone reports.
		tab.schedule(() -> tab.scanSchema());
		return tab;
	}

	private IndexCreateTab(final Composite parent, final AppSession appWindow, boolean addNew, ServerConnection conn, String dbOfIndex,
			String collOfIndex,
			String nameOfIndex,
			ContentTab tabItem) {
	
		super(parent, SWT.NONE, conn);
		
		this.appWindow = appWindow;
		this.isAddNew = addNew;
		this.tabItem = tabItem;
		this.originalName = nameOfIndex;
		
		// setControlsEnabled must follow buildLayout; an existing index starts disabled until
		// loadModel or a restore enables its controls.
		buildLayout(this, conn, dbOfIndex, collOfIndex, nameOfIndex);
		setControlsEnabled(addNew);
		
		// Places this content inside the hosting tab and gives that tab a close button.
		tabItem.setControl(this);
		tabItem.setShowClose(true);
	}
	
	/**
	 * Rebuilds a tab from saved state. The widgets are created with no connection, and the
	 * callback given to restoreConnection later applies the connection, adjusts the
	 * version-dependent stages and enables the controls.
	 */
	IndexCreateTab(final IndexTabState prototypeState, final ParamMap extraParams) {
		this(
				(Composite) extraParams.get("parent"),
				(AppSession) extraParams.get("appWindow"),
				(Boolean) prototypeState.get("isAddNew"),
				null,
				(String) prototypeState.get("database"),
				(String) prototypeState.get("collection"),
				(String) prototypeState.get("originalName"),
				(ContentTab) extraParams.get("tabItem")
		);
		finishRestore();
		// A missing title becomes an empty tab text through emptyIfNull.
		tabItem.setText(StringChecks.emptyIfNull((String) prototypeState.get("title")));
		// The tab is decorated before any connection exists, using the database and collection
		// that the selector received from the saved state.
		registerTab();
		
		// The stages that depend on the server version are trimmed only here, once a connection is
		// known.
		restoreConnection(prototypeState, (final ServerConnection newConn) -> {
			collectionSelector.setConnection(newConn);
			textOptionsStage.removeUnsupportedVersions();
			geoOptionsStage.removeVersion3Option();
			partialIndexStage.updateLayout();
			collationStage.updateLayout();
				
			// restore the selected stage
			int folderIndex = (Integer) prototypeState.get("folderIndex");
			if (folderIndex < stageFolder.getItemCount()) {
				stageFolder.setSelection(folderIndex);
				if (stageFolder.getSelection().getControl() instanceof Composite) {
					activeStage = (Composite) stageFolder.getSelection().getControl();
				}
			}
			
			// This enables the controls even for an existing index, which the constructor had left
			// disabled.
			setControlsEnabled(true);
			getParent().redraw();
		
			// scan the schema of the collection for field names
			schedule(() -> scanSchema());
		});
		
	}

	FocusListener getFocusListener() {
		return focusListener;
	}

	/**
	 * Any focus gain marks the stages as the focus area; NameFieldFocusListener calls this and
	 * then sets TOP_LEVEL_TAB again.
	 */
	void activateFromFocus() {
		focusState = FocusState.STAGES;
		appWindow.setActiveShell(getShell());
	}
	
	SubTabFolder getStageFolder() {
		return this.stageFolder;
	}
	
	
	/**
	 * Builds the one-column grid from top to bottom: selector, name row, stage folder, status row.
	 * Each stage must exist before setControlsEnabled is called.
	 */
	private void buildLayout(Composite parent, ServerConnection conn, String dbOfIndex, String collOfIndex, String nameOfIndex) {
		parent.setLayout(GridLayoutFactory.columns(1));

		createCollectionSelector(parent, conn, dbOfIndex, collOfIndex, nameOfIndex);

		nameRow = new Composite(parent, SWT.NONE);
		nameRow.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		nameRow.setLayout(LayoutBuilder.create().numColumns(3).equalWidth(false).build());
		
		Label nameLabel = new Label(nameRow, SWT.NONE);
		nameLabel.setText("Name:");
		
		nameField = WidgetFactory.TEXT.create(nameRow);
		nameField.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		nameField.addFocusListener(new NameFieldFocusListener(this));
		// Keeps the model's name in step with the field, and this also fires when refreshFields or
		// onIndexBuilt set the text from code.
		nameField.addModifyListener((ModifyEvent e) -> {
			indexModel.setName(nameField.getText());
		});
		
		bindControl(nameField, "indexName");

		createButton = new Button(nameRow, SWT.PUSH);
		
		// A new index gets the create label; an existing one gets the re-create label, because it
		// must be dropped first.
		String initialText = isAddNew ? CREATE_INDEX_LABEL : RECREATE_INDEX_LABEL;
		createButton.setText(initialText);

		createButton.addFocusListener(focusListener);
		createButton.addSelectionListener(new BuildIndexSelectionListener(this));

		// add the stage tabs
		createStageFolder(parent);

		// add status bar
		createStatusArea(parent);

		parent.pack(true);
	}

	/**
	 * Checks the fields, geo, partial and JSON stages in that order and refreshes the first one
	 * that has errors, returning true so that the build stops. The JSON stage runs loadFromServer
	 * before its check; the text options and collation stages are not checked here.
	 */
	final boolean selectStageWithErrors() {
		if (fieldsStage.hasErrors()) {
			stageFolder.refreshTab(fieldsStage);
			return true;
		} else if (geoOptionsStage.hasErrors()) {
			stageFolder.refreshTab(geoOptionsStage);
			return true;
		} else if (partialIndexStage.hasErrors()) {
			stageFolder.refreshTab(partialIndexStage);
			return true;
		} else {
			jsonStage.loadFromServer();
			if (jsonStage.hasErrors()) {
				stageFolder.refreshTab(jsonStage);
				return true;
			}
		}

		return false;
	}
	
	IndexSpec getIndexModel() {
		return indexModel;
	}

	Document2 getSchemaDoc() {
		return schemaDoc;
	}

	boolean isPartialIndexEnabled() {
		// Returns false while the stage is null or disposed, for example before createStageFolder
		// has assigned it.
		if (WidgetUtils.isNullOrDisposed(partialIndexStage)) {
			return false;
		}

		return partialIndexStage.isPartialIndexEnabled();
	}

	boolean checkConnection(ServerVersion expectedServerVersion) {
		// With no connection yet, as right after a restore, any version requirement passes;
		// otherwise the server version decides.
		if (getConnection() == null) {
			return true;
		}
		return checkServerVersion(expectedServerVersion);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// stage folder

	private void createStageFolder(Composite parent) {
		stageFolder = new SubTabFolder(parent, true);
		stageFolder.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		stageFolder.addFocusListener(focusListener);

		// Stages are added in a fixed order, and that order gives the meaning of the folderIndex
		// stored by saveState.
		fieldsStage = IndexFieldsSubTab.getInstance(this);
		stageFolder.addTab(fieldsStage.getTabName(), fieldsStage);
		
		textOptionsStage = TextOptionsSubTab.getInstance(this);
		stageFolder.addTab(textOptionsStage.getTabName(), textOptionsStage);
		
		geoOptionsStage = IndexGeoOptionsTab.getOrCreate(this);
		stageFolder.addTab(geoOptionsStage.getTabName(), geoOptionsStage);
		
		partialIndexStage = IndexPartialIndexOptionsSubTab.getOrCreate(this);
		stageFolder.addTab(partialIndexStage.getTabName(), partialIndexStage);

		jsonStage = IndexJsonTab.getOrCreate(this);
		stageFolder.addTab(jsonStage.getTabName(), jsonStage);

		collationStage = IndexCollationSubTab.getOrCreate(this);
		stageFolder.addTab(collationStage.getTabName(), collationStage);
		
		stageFolder.addSelectionListener(new StageTabSelectionListener(this));
		// The fields stage starts as the active one, so the first stage switch has a previous
		// stage to refresh.
		activeStage = fieldsStage;
		stageFolder.refreshTab(fieldsStage);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ui updates

	private void createCollectionSelector(Composite parent, ServerConnection conn, String dbOfIndex, String collOfIndex,
			String nameOfIndex) {

		// A null or empty index name becomes an empty Optional, so a new index opens with no index
		// item selected.
		this.collectionSelector = CollectionSelector.create(parent, conn, dbOfIndex, collOfIndex, SelectorLevel.COLLECTION, Optional.ofNullable(Strings.emptyToNull(nameOfIndex)));
	}

	public void registerTab() {
		// Marks the hosting tab as an index tab for the database and collection currently
		// selected.
		TabDecorator.decorate(tabItem, TabKind.INDEX, getDatabaseName(), getCollectionName());
	}

	// /////////////////////////////////////////////////////////////////////////////
	// status icon

	final void showProgressIcon() {
		// Disposing first keeps the holder at one child; the deep layout of the status row then
		// sizes the replacement.
		statusIcon.dispose();

		// Indeterminate bar with a width hint of 150 pixels; its height is left to the default.
		ProgressBar progressBar = new ProgressBar(statusIconHolder, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).hint(150, SWT.DEFAULT).grab(false, false).build());

		statusIcon = progressBar;
		statusRow.layout(true, true);
	}

	private void showSuccessIcon() {
		// Replaces the current status widget with a tick image once a build has succeeded.
		statusIcon.dispose();

		Label label = new Label(statusIconHolder, SWT.NONE);
		label.setImage(IconLoader.getImage(IconName.Tick));
		this.statusIcon = label;
		statusRow.layout(true, true);
	}

	private void showFailureIcon() {
		// Replaces the current status widget with a warning image once a build has failed.
		statusIcon.dispose();

		Label label = new Label(statusIconHolder, SWT.NONE);
		label.setImage(IconLoader.getImage(IconName.Warning));
		this.statusIcon = label;
		statusRow.layout(true, true);
	}

	final boolean rebuildCancelled() {
		// Returns true for any result other than 0, which is the index of the drop-and-re-create
		// button; the dialog warns that the old index stays dropped if the rebuild fails.
		return 0 != MessageBoxes.open(getShell(), "Modify Index",
				"MongoDB indices cannot be modified directly.\n\n" +
						"To modify an existing index, the index needs to be first dropped and then rebuilt from scratch.\n\n" +
						"Caution: If the index build then fails, the original index will still have been dropped.\n\n" +
						"Do you want to proceed?", MessageDialog.CONFIRM, new String[] { "Drop and Re-create Index", "Cancel" }, 0);
	}

	private void createStatusArea(Composite parent) {
		statusRow = new Composite(parent, SWT.BORDER);
		statusRow.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
		// Two columns: the icon holder on the left, and the status label, which takes the
		// remaining width.
		statusRow.setLayout(LayoutBuilder.create().numColumns(2).equalWidth(false).spacing(5, 0).margins(0, 0).extendedMargins(3, 3, 2, 2).build());

		statusIconHolder = new Composite(statusRow, SWT.NONE);
		statusIconHolder.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		statusIconHolder.setLayout(GridLayoutFactory.columns(1));

		statusIcon = new Label(statusIconHolder, SWT.NONE);

		statusLabel = new Label(statusRow, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
	}

	boolean isSparseSelected() {
		// Returns false while the fields stage is null or disposed, in the same way as
		// isPartialIndexEnabled.
		if (WidgetUtils.isNullOrDisposed(fieldsStage)) {
			return false;
		}

		return fieldsStage.isSparseSelected();
	}

	/**
	 * Called with false while a build runs, and with true after a build ends, after loadModel and
	 * after a restore.
	 */
	final void setControlsEnabled(boolean en) {
		createButton.setEnabled(en);
		
		nameField.setEnabled(en);
		
		fieldsStage.setEnabledState(en);
		textOptionsStage.setEnabledState(en);
		geoOptionsStage.setEnabledState(en);
		partialIndexStage.setEnabledState(en);
		jsonStage.setEnabledState(en);
		collationStage.setEnabledState(en);
	}

	public void loadModel(final IndexSpec spec) {
		// Copies keys and options from the given spec into the shared model, which all stages read
		// from.
		indexModel.setKeys(spec.getKeys());
		indexModel.setOptions(spec.getOptions());

		final String maybeIndexName = spec.getName();
		// A spec without a name leaves originalName and the selector item unchanged.
		if (maybeIndexName != null) {
			// The loaded name becomes originalName, which the build listener passes to the service
			// on the next re-create.
			originalName = maybeIndexName;
			collectionSelector.setItemName(maybeIndexName);
		}
		
		refreshFields();
		setControlsEnabled(true);
		
		collectionSelector.layout(true, true);
		fireStateChanged();
	}
	
	private static void setTextSafely(final Text field, final Object valObject) {
		// Ignores null or disposed fields, and writes an empty string for a null value rather than
		// the text null.
		if (WidgetUtils.isNullOrDisposed(field)) {
			return;
		}
		
		if (valObject != null) {
			field.setText(valObject.toString());
		} else {
			field.setText("");
		}
	}

	/**
	 * reflect changes made to the {@link #indexModel} in the UI, possibly after a {@link #loadModel(IndexSpec)} call
	 */
	private void refreshFields() {
		// update the top row
		setTextSafely(nameField, indexModel.getName());

		// update the fields in the stages
		fieldsStage.loadFromServer();
		// Every stage reloads here so that all six reflect the model after loadModel replaced its
		// keys and options.
		textOptionsStage.loadFromServer();
		geoOptionsStage.loadFromServer();
		partialIndexStage.loadFromServer();
		jsonStage.loadFromServer();
		
		collationStage.loadFromServer();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// event handling

	/**
	 * called when the index has been built
	 * @param indexName the name of the index we created
	 */
	public void onIndexBuilt(final String indexName) {
		// The user may close the tab while the job continues on the server, so callbacks arriving
		// after disposal are ignored.
		if (isDisposed()) {
			return;
		}

		setControlsEnabled(true);
		
		// update the name row
		nameField.setText(indexName);
		createButton.setText(RECREATE_INDEX_LABEL);
		nameRow.layout();

		statusLabel.setText("Index built successfully");

		showSuccessIcon();
		collectionSelector.setItemName(indexName);
		collectionSelector.layout(true, true);

		// The hosting tab's title changes to name the built index.
		if (tabItem != null) {
			tabItem.setText("Modify Index: " + indexName);
		}

		// update our internal state
		isAddNew = false;
		// Together with isAddNew set to false, this makes the next press ask for confirmation and
		// pass this name as originalName.
		originalName = indexName;
	}

	final void onBuildFailed(final Throwable ex) {
		if (isDisposed()) {
			return;
		}

		MessageBoxes.showError(getShell(), "Index Creation Error", ex);
		// isAddNew and originalName are left unchanged, so the tab stays in the mode it had before
		// the attempt.
		setControlsEnabled(true);

		statusLabel.setText("Index build failed");
		showFailureIcon();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// schema scanning

	private void scanSchema() {
		SchemaScanner scanner = new CollectionSchemaScanner();

		ServerConnection conn = getConnection();

		final String sourceDbName = getDatabaseName();
		final String sourceCollName = getCollectionName();

		// The connection's settings give the sample size; without a connection, the global
		// preference is used instead.
		int sampleSize;
		if (conn != null) {
			sampleSize = conn.getSettings().getSchemaSampleSize();
		} else {
			PreferenceStore prefs = PreferenceStore.getInstance();
			sampleSize = prefs.getSchemaSampleSize();
		}
		// Passes this tab as the listener; results come back through schemaScanDone.
		scanner.scan(conn, sourceDbName, sourceCollName, sampleSize, this);
	}

	@Override
	public void schemaScanDone(Document2 d, boolean isFinished) {
		// Results arriving after the tab is closed are dropped.
		if (isDisposed()) {
			return;
		}

		// asyncExec moves the change onto the UI thread; every call, finished or not, replaces
		// schemaDoc with the latest document plus the all-text-fields node.
		getDisplay().asyncExec(() -> {
			d.addField(new DocumentNode(ALL_TEXT_FIELDS_KEY, FieldType.ALL_TEXT_FIELDS));
			schemaDoc = d;
		});
	}
	
	// /////////////////////////////////////////////////////////////////////////////
	// save and load
	

	@Override
	public String getDatabaseName() {
		return collectionSelector.getDatabase();
	}

	@Override
	public String getCollectionName() {
		return collectionSelector.getCollection();
	}

	@Override
	public Color getColor() {
		// Without a connection there is no colour scheme, so no colour is returned.
		if (getConnection() == null) {
			return null;
		}

		// A null or blank item name selects the collection's colour; otherwise the index's colour
		// is used, filed under $System for system collections and under $Collections for all
		// others.
		final String indexName = StringChecks.emptyIfNull(collectionSelector.getItemName()).trim();
		final boolean isIndexSystem = ServerConnection.isSystemCollection(getDatabaseName(), getCollectionName());

		final String dbFolderName = "$Collections";
		final String systemFolderName = "$System";

		if (indexName.isEmpty()) {
			// return the color for the collection in that database

			return getConnection().getColorScheme().colorFor(
					getDatabaseName(),
					isIndexSystem ? systemFolderName : dbFolderName,
					getCollectionName());
		} else {

			// return the color for the index in that collection in that database
			return getConnection().getColorScheme().colorFor(
					getDatabaseName(),
					isIndexSystem ? systemFolderName : dbFolderName,
					getCollectionName(),
					indexName);
		}
	}

	@Override
	public void resetFocusState() {
		focusState = FocusState.TOP_LEVEL_TAB;
	}

	@Override
	public boolean traverseToPrevious() {
		if (isDisposed()) {
			return false;
		}
		
		// TOP_LEVEL_TAB returns false, leaving traversal to the caller; STAGES moves to the
		// previous stage; any other state takes the key without moving.
		if (focusState == FocusState.TOP_LEVEL_TAB) {
			return false;
		} else if (focusState == FocusState.STAGES) {
			stageFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean traverseToNext() {
		if (isDisposed()) {
			return false;
		}
		
		// Mirrors traverseToPrevious, but pages forward through the stages.
		if (focusState == FocusState.TOP_LEVEL_TAB) {
			return false;
		} else if (focusState == FocusState.STAGES) {
			stageFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Gathers everything the restore constructor reads: every stage, the selected folder index,
	 * isAddNew, the title, the database, the collection and originalName.
	 */
	public IndexTabState saveState() {
		final IndexTabState result = new IndexTabState();
		saveTabState(result);
		saveConnectionState(result);
		saveCollection(result);

		// save all the stages
		saveFieldsStage(result);
		saveTextOptionsStage(result);
		saveGeoOptionsStage(result);
		savePartialIndexStage(result);
		saveJsonStage(result);
		saveCollationStage(result);
		
		result.put("folderIndex", stageFolder.getSelectionIndex());
		result.put("isAddNew", isAddNew);
		result.put("title", tabItem.getText());

		// Database and collection are left out when nothing is selected, so a restore then passes
		// null for them.
		if (collectionSelector.getDatabase() != null) {
			result.put("database", collectionSelector.getDatabase());
		}
		if (collectionSelector.getCollection() != null) {
			result.put("collection", collectionSelector.getCollection());
		}
		
		// A null name is stored as an empty string; on restore, createCollectionSelector turns
		// that back into no selected item.
		result.put("originalName", StringChecks.emptyIfNull(originalName));

		return result;
	}

	private void saveCollection(IndexTabState ret) {
		ret.store(this.collectionSelector);
	}

	private void saveFieldsStage(IndexTabState ret) {
		// Each save helper calls loadFromServer on its stage before storing it, in the same way
		// for all six stages.
		fieldsStage.loadFromServer();
		ret.store(fieldsStage);
	}

	private void saveTextOptionsStage(IndexTabState ret) {
		textOptionsStage.loadFromServer();
		ret.store(textOptionsStage);
	}

	private void saveGeoOptionsStage(IndexTabState ret) {
		geoOptionsStage.loadFromServer();
		ret.store(geoOptionsStage);
	}

	private void savePartialIndexStage(IndexTabState ret) {
		partialIndexStage.loadFromServer();
		ret.store(partialIndexStage);
	}

	private void saveJsonStage(IndexTabState ret) {
		jsonStage.loadFromServer();
		ret.store(jsonStage);
	}

	private void saveCollationStage(IndexTabState ret) {
		collationStage.loadFromServer();
		ret.store(collationStage);
	}

	@Override
	public PersistentState getState() {
		// Builds a fresh snapshot on every call, which also reloads every stage.
		return saveState();
	}

}
