package t3.dataman.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.gui.index2.IndexSpec;
import t3.utils.ValueFormatter;
import t3.utils.connman.version.ServerVersion;
import t3.utils.convert.ValueConverter;
import t3.utils.convert.json.reader.JsonDocumentParser;
import t3.utils.document.Document2;
import t3.utils.document.ObjectNode;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.widgets.CodeEditor;
import t3.utils.export.ExportFormat;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.errors.JsonParseException;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

/**
 * Implements the "Partial Index Options" tab for the Create Index dialog.
 */
public class IndexPartialIndexOptionsSubTab extends IndexSubTab implements SubTab
{
	/*-------------------------------------------------------------------------------*
	 C O N S T A N T S                        
	 *-------------------------------------------------------------------------------*/

	/** The minimum MongoDB version required for partial index support */
	private static final ServerVersion partialIndexVersion = ServerVersion.of(3, 2); 

	/** The tab name. */
	private static final String tabName = "Partial Index Options";
	
	
	/*-------------------------------------------------------------------------------*
	 W I D G E T   F I E L D S                        
	 *-------------------------------------------------------------------------------*/

	/** Label panel for when server version < required */
	private final Composite messagePanel;

	/** Control panel for when server version >= required */
	private final Composite checkPanel;

	/** The  checkbox labeled "Create partial index" */
	Button partialCheckBox;

	/**  The JSON editor for the filter expression */
	CodeEditor filterEditor;

	private static final String subTabType = "IndexPartialIndexOptionsSubTab";
	
	public static String getSubordinateStateKey() { return "indexpartialindexoptionssubtab"; }
	
	/**
	 * Restores a saved subtab. loadState runs after construction so the saved filter text replaces
	 * the default "{\n}".
	 */
	IndexPartialIndexOptionsSubTab(PartialIndexOptionsSubTabState state, ParamMap params)
	{
		this((IndexCreateTab)params.getParam("parentIndexTab"));
		onRestore();
		loadState(state);
	}
	
	/**
	 * Transfers the persistent state of this tab into the tab.
	 * @param state the "frozen" state from a saved query tab.
	 */
	private void loadState(PartialIndexOptionsSubTabState state)
	{
		// There is nothing to restore once the editor is disposed.
		if (WidgetUtils.isNullOrDisposed(filterEditor))
			return;
		{
			// The key must match the one written in saveState.
			String text = (String) state.getValue("partialFilterText");
			filterEditor.setText(text);
		}
	}
	
	/**
	 * Gets an existing  subtab, if there is one, or creates a new one.
	 * @param parentIdxTab the parent index tab
	 * @return the subtab
	 */
	public static IndexPartialIndexOptionsSubTab getOrCreate(IndexCreateTab parentIdxTab)
	{
		ParamMap params = new ParamMap("parentIndexTab", parentIdxTab);
		// Reuses the subtab already registered for this parent tab, so each parent has only one.
		IndexPartialIndexOptionsSubTab result = (IndexPartialIndexOptionsSubTab)SubTab.find(IndexPartialIndexOptionsSubTab.class, params);
		
		if (result == null)
		{
			result = new IndexPartialIndexOptionsSubTab(parentIdxTab);
			result.onCreate();
		}
		
		return result;
	}
	
	/**
	 * Instantiates a new index partial index tab.
	 * @param parentIndexTab the parent index tab
	 */
	private IndexPartialIndexOptionsSubTab(IndexCreateTab parentIndexTab)
	{
		super(parentIndexTab, SWT.NONE);
		
		setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());

		// Both panels are children of this composite. updateContent decides which one becomes the
		// visible content.
		checkPanel = new Composite(this, SWT.NONE);
		checkPanel.setLayout(LayoutBuilder.fillDefaults().numColumns(1).create());
		checkPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		addFilterControls(checkPanel);

		messagePanel = new Composite(this, SWT.NONE);
		messagePanel.setLayout(LayoutBuilder.fillDefaults().numColumns(1).create());
		messagePanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		addVersionLabel(messagePanel);

		this.setExpandHorizontal(true);
		this.setExpandVertical(true);
		
		// This must run after both panels are built.
		updateContent (partialIndexVersion, checkPanel, messagePanel);	
	}

	/**
	 * Creates the label for the version panel.
	 */
	private void addVersionLabel(Composite parent)
	{
		String serverVer;
		Label label = new Label(parent, SWT.NONE | SWT.WRAP);
		label.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());
		label.setAlignment(SWT.CENTER);
		// A null indexTab yields a null connection, so the tab counts as not connected and the
		// version text stays empty.
		boolean bIsConnected = (indexTab == null ? null : indexTab.getConnection()) != null;

		StringBuilder sb = new StringBuilder();
		if (bIsConnected)
		{
			sb.append(this.indexTab.getConnection().getServerInfo().getVersionText());
		}
		serverVer = sb.toString();
		
		// The tab name doubles as the feature name in the message.
		String s = String.format("%s support is available as of MongoDB  "  + "%s.%n" + "Connected Server Version: %s", this.getTabName(), partialIndexVersion.getVersionString(), serverVer);
		label.setText(s);
	}
	
	/*-------------------------------------------------------------------------------*
	 I / F   M E T H O D S                        
	 *-------------------------------------------------------------------------------*/

	public void updateLayout()
	{
		updateContent(partialIndexVersion, checkPanel, messagePanel);
	}
	
	
	/**
	 * Adds the widgets that make up the main panel.
	 */
	private void addFilterControls(Composite parent)
	{
		// blurb with check box
		partialCheckBox = new Button(parent, SWT.CHECK);
		partialCheckBox.setText("Create partial index");
		// The listener keeps the editor's enabled state in step with the box and updates the
		// parent model.
		partialCheckBox.addSelectionListener(new PartialIndexCheckListener(this));
		partialCheckBox.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		setWidgetName(partialCheckBox, "PartialFilterCheckButton");

		// description
		Label label = new Label(parent, SWT.NONE | SWT.WRAP);
		label.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
		String descr = "Partial indices only index the documents in a collection "
				+  "that meet the filter expression entered below.\n\n"
				+  "Partial indices and the sparse option (see Fields tab) are "
				+  "mutually exclusive.";
		label.setText(descr);
		
		// label for editor
		label = new Label(parent, SWT.NONE);
		label.setText("Filter Expression:");

		// The actual JSON editor for the filter expression.
		filterEditor = new CodeEditor(parent, SWT.BORDER, EditorLanguage.JAVA_JSON, 1030);
		filterEditor.addEditorFocusListener(indexTab.getFocusListener());
		filterEditor.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// The default text parses as an empty filter document.
		filterEditor.setText("{\n}");
		// Each edit pushes this tab's state into the parent's index model without error dialogs,
		// then notifies listeners.
		filterEditor.addEditorModifyListener((event) -> { loadFromTab(indexTab); onChange(); });
		
		// add a button to validate the JSON in the filter text area.
		addValidateButton(parent);
	}
	
	
	/**
	 * Adds a button-and-label box for validating the filter.
	 * @param parent the parent composite
	 */
	private void addValidateButton(Composite parent)
	{
		Composite buttonBox = new Composite(parent, SWT.NONE);
		buttonBox.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		buttonBox.setLayout(LayoutBuilder.swtDefaults().numColumns(4).equalWidth(false).create());

		Button button = new Button(buttonBox, SWT.PUSH);
		button.setText("Validate JSON");
		button.addFocusListener(indexTab.getFocusListener());
		button.addSelectionListener(new PartialIndexValidateListener(this));

		new Label(buttonBox, SWT.NONE).setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
	}
	
	
	/**
	 * Parses the filter textarea into a Document.
	 * @param inDisplayErrorMessage if true, displays an alert if the filter can't be parsed.
	 * @return the filter document or null if it can't be parsed.
	 */
	private Document2 parseFilter(boolean inDisplayErrorMessage)
	{
		// Returns null on any parse failure. When errors are displayed, the caret is moved to the
		// failing offset.
		Document2 result;
		JsonDocumentParser parser = new JsonDocumentParser();
		
		try
		{
			result = parser.parse(filterEditor.getText(), true);
		}
		catch (JsonParseException err)
		{
			result = null; // indicate error condition
			if (inDisplayErrorMessage)
			{
				String msg = "Partial filter expression contains invalid JSON:\n\n" + err.getMessage() + " at line " + err.getLine() + ", col " + err.getColumn();
				MessageBoxes.showMessage(getShell(), "JSON Validation", msg);
				// An empty selection at the error offset places the caret there.
				filterEditor.setSelectionRange(err.getOffset(), err.getOffset());
			}
		}
		
		return result;
	}
	
	// I/F method
	@Override
	public String getTabName()
	{
		return tabName;
	}

	@Override
	public boolean validate(boolean displayErrors)
	{
		// Partial indexes require server >= 3.2.
		if (!indexTab.checkConnection(partialIndexVersion))
			return true;
		
		if (WidgetUtils.isNullOrDisposed(partialCheckBox))
			return true;

		// Validation also writes the parsed filter into the parent's model, which becomes null
		// when parsing fails.
		IndexSpec spec = indexTab.getIndexModel();
		if (partialCheckBox.getSelection())
		{
			Document2 doc = parseFilter(displayErrors);
			spec.setPartialFilterExpression(doc);
			return doc != null;
		}
		else
		{
			spec.setPartialFilterExpression(null);
			return true;
		}
	}

	public boolean isPartialIndexEnabled()
	{
		return !WidgetUtils.isNullOrDisposed(partialCheckBox) && partialCheckBox.getSelection();
	}
	
	/**
	 * Sets this tab enabled or disabled, based on whether it should be available.
	 * This method is often called when no widgets exist and should be a no-op in that case.
	 */
	@Override
	public void setEnabledState(boolean enabled)
	{
		if (!WidgetUtils.isNullOrDisposed(partialCheckBox))
		{
			partialCheckBox.setEnabled(enabled);
		}
		
		if (!WidgetUtils.isNullOrDisposed(filterEditor))
		{
			// The editor is enabled only when the tab is enabled and the box is checked.
			filterEditor.setEnabled(enabled && partialCheckBox.getSelection());
		}
	}
	

	// I/F method
	@Override
	public void writeState(IndexSpec idxSpec)
	{
		// The filter is parsed twice, once inside validate and once here. On invalid JSON, idxSpec
		// is left unchanged by this method.
		if (partialCheckBox.getSelection())
		{
			if (validate(false))
			{
				Document2 doc = parseFilter(false);
				idxSpec.setPartialFilterExpression(doc);
			}
		}
		else
		{
			idxSpec.setPartialFilterExpression(null);
		}
	}

	/**
	 * Loads the data panel from the IndexModel in the parent IndexCreateTab.
	 * Note that this method does not check the absence of the widget.
	 */
	// I/F method
	@Override
	public void loadFromServer()
	{
		// A model holding a partial filter checks the box and shows the filter as multi-line JSON.
		// Otherwise the box is cleared and the editor disabled.
		IndexSpec model = indexTab.getIndexModel().copy();
		
		ObjectNode maybeDoc = model.getPartialFilterExpression();
		if (maybeDoc != null)
		{
			partialCheckBox.setSelection(true);
			filterEditor.setEnabled(true);
			Document2 doc = new Document2();
			doc.setContents(maybeDoc.getValue());

			ValueFormatter formatter = new ValueConverter();
			filterEditor.setText(formatter.withFormat(ExportFormat.JSON_SIMPLE_MULTILINE).format(doc).text);
		}
		else
		{
			partialCheckBox.setSelection(false);
			filterEditor.setEnabled(false);
		}
		
		// Listeners are notified only after both the checkbox and the editor text are set.
		onChange();
	}
	
	/*-------------------------------------------------------------------------------*
	 S T A T E   S A V E   S T U F F                        
	 *-------------------------------------------------------------------------------*/

	public PartialIndexOptionsSubTabState createState()
	{
		PartialIndexOptionsSubTabState state = new PartialIndexOptionsSubTabState();
		// Common state is filled first, then the filter text.
		fillCommonState(state);
		saveState(state);
		
		return state;
	}
	
	/**
	 * Saves the filter text to the persistent state.
	 * @param state the object in which to save the state
	 */
	private void saveState(PartialIndexOptionsSubTabState state)
	{
		{
			// The key must match the one read in loadState.
			state.setValue("partialFilterText", this.filterEditor.getText());
		}
	}

	@Override
	public PersistentState getPersistentState() { return createState(); }
}
