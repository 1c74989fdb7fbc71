/*
 * Builds the JSON sub-tab, where the index keys and the index options are edited as raw JSON in
 * two code editors. While typing, each edit is validated silently and is pushed through
 * loadFromTab and refreshState only when valid; validate with a global commit instead shows the
 * first error found in a dialog. loadFromServer renders the model as multi-line JSON and records
 * that text as the revert point, and writeState parses the editors back into the IndexSpec.
 * createState and the restoring constructor save and reload both the editor texts and the revert
 * texts under matching keys.
 */
package t3.dataman.gui.index;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.gui.index2.IndexSpec;
import t3.dataman.gui.index.validation.CollationValidator;
import t3.dataman.gui.index.validation.GeoOptionsValidator;
import t3.dataman.gui.index.validation.IndexOptionsValidator;
import t3.dataman.gui.index.validation.StorageEngineValidator;
import t3.dataman.gui.index.validation.TextOptionsValidator;
import t3.utils.StringChecks;
import t3.utils.ValueConverterApi;
import t3.utils.convert.ValueConverter;
import t3.utils.convert.json.reader.JsonDocumentParser;
import t3.utils.document.Document2;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.widgets.CodeEditor;
import t3.utils.errors.JsonParseException;
import t3.utils.export.ExportFormat;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;

public class IndexJsonTab extends IndexSubTab implements SubTab {

	private static final String tabName = "JSON";

	/**
	 * Package-visible so RevertJsonListener can reset them.
	 */
	final CodeEditor fieldsEditor;
	final CodeEditor optionsEditor;
	private final Button revertButton;
	private final Button validateButton;

	/**
	 * Texts last loaded from the model or from restored state; Revert Manual Changes puts these
	 * back into the editors.
	 */
	String originalFields;
	String originalOptions;

	private static final String typeName = "IndexJsonSubTab";

	// Constructor that restores the tab from persistent state

	IndexJsonTab(IndexJsonSubTabState state, ParamMap params) {
		// Builds the widgets from the parent stored under "parentIndexTab", then restores the
		// editor texts and the revert texts; unlike getOrCreate, this path does not call
		// afterCreate.
		this((IndexCreateTab) params.get("parentIndexTab"));
		loadEditorValues(state);
		loadOriginalValues(state);
	}

	private void loadEditorValues(IndexJsonSubTabState state) {
		if (!WidgetUtils.isDisposed(fieldsEditor)) {
			// Reads the "fieldsEditor" and "optionsEditor" keys written by storeEditorValues.
			fieldsEditor.setText(StringChecks.toText(state.get("fieldsEditor")));
		}
		if (!WidgetUtils.isDisposed(optionsEditor)) {
			optionsEditor.setText(StringChecks.toText(state.get("optionsEditor")));
		}
	}

	private void loadOriginalValues(IndexJsonSubTabState state) {
		// Reads the keys written by storeOriginalValues.
		originalFields = (String) state.get("originalFieldsValue");
		originalOptions = (String) state.get("originalOptionsValue");
	}

	// Standard public getOrCreate() method calls the private constructor
	// the first time, then returns that created instance on subsequent calls

	public static IndexJsonTab getOrCreate(IndexCreateTab parentTab) {

		// SubTab.find reuses an existing JSON tab for the same parent; afterCreate runs only on a
		// newly built one.
		ParamMap params = new ParamMap("parentIndexTab", parentTab);
		IndexJsonTab tab = (IndexJsonTab) SubTab.find(IndexJsonTab.class, params);
		if (tab == null) {
			tab = new IndexJsonTab(parentTab);
			tab.afterCreate();
		}
		return tab;
	}

	// Private constructor creates the tab when it is not found

	private IndexJsonTab(IndexCreateTab parentTab) {
		super(parentTab, SWT.NONE);
		setLayout(LayoutBuilder.create().setColumns(1).setEqualWidth(false).build());

		Composite parent = new Composite(this, SWT.NONE);
		parent.setLayout(LayoutBuilder.create().setColumns(1).setEqualWidth(false).build());

		Label label = new Label(parent, SWT.NONE);
		label.setText("Fields:");
		label.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(1, 1).setGrab(true, false).build());

		fieldsEditor = new CodeEditor(parent, SWT.BORDER, EditorLanguage.JAVA_JSON, 1030);
		fieldsEditor.addFocusListener(parentTab.getFocusListener());
		// validate(false) shows no dialogs, and loadFromTab is skipped until the text parses and
		// passes every check, so half-typed JSON does not trigger it.
		fieldsEditor.addModifyListener(event -> {
			if (validate(false)) {
				loadFromTab(parentTab);
				refreshState();
			}
		});
		fieldsEditor.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
		// Only the fields editor starts disabled; setEnabledState later sets all four controls
		// together.
		fieldsEditor.setEnabled(false);

		label = new Label(parent, SWT.NONE);
		label.setText("Index Options:");
		label.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(1, 1).setGrab(true, false).build());

		optionsEditor = new CodeEditor(parent, SWT.BORDER, EditorLanguage.JAVA_JSON, 1030);
		optionsEditor.addFocusListener(parentTab.getFocusListener());
		optionsEditor.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
		// Same silent check as the fields editor: both documents must pass before either edit is
		// pushed.
		optionsEditor.addModifyListener(event -> {
			if (validate(false)) {
				loadFromTab(parentTab);
				refreshState();
			}
		});

		Composite buttonRow = new Composite(parent, SWT.NONE);
		buttonRow.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
		buttonRow.setLayout(LayoutBuilder.create().setColumns(4).setEqualWidth(false).build());

		validateButton = new Button(buttonRow, SWT.PUSH);
		validateButton.setText("Validate JSON");
		validateButton.addFocusListener(parentTab.getFocusListener());
		validateButton.addSelectionListener(new ValidateJsonListener(this));

		revertButton = new Button(buttonRow, SWT.PUSH);
		revertButton.setText("Revert Manual Changes");
		revertButton.addFocusListener(parentTab.getFocusListener());
		revertButton.addSelectionListener(new RevertJsonListener(this));

		// This grabbing filler takes the spare row width, keeping both buttons at their natural
		// size on the left.
		label = new Label(buttonRow, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());

		setExpandHorizontal(true);
		setExpandVertical(true);
		setContent(parent);
	}

	/**
	 * Stops at the first failure, checking in order the fields JSON, the field rules, the options
	 * JSON, then the option, text, geo, collation and storage engine validators; each validator
	 * returns error text when something is wrong, shown only on a global commit.
	 */
	@Override
	public boolean validate(boolean isGlobalCommit) {

		// fields

		Document2 fieldsDoc = getParsedJson(fieldsEditor, isGlobalCommit);
		// When a message is needed, getParsedJson has already shown the parse error.
		if (fieldsDoc == null) {
			return false;
		}
		Optional<String> textOrErrOpt = IndexOptionsValidator.validateFields(fieldsDoc);
		if (textOrErrOpt.isPresent()) {
			if (isGlobalCommit) {
				String err = textOrErrOpt.get();
				MessageBoxes.showError(getShell(), "Error in Fields", err);
			}
			return false;
		}

		// options

		Document2 optionsDoc = getParsedJson(optionsEditor, isGlobalCommit);
		if (optionsDoc == null) {
			return false;
		}
		textOrErrOpt = IndexOptionsValidator.validateOptions(optionsDoc);
		if (textOrErrOpt.isPresent()) {
			if (isGlobalCommit) {
				String err = textOrErrOpt.get();
				MessageBoxes.showError(getShell(), "Error in Options", err);
			}
			return false;
		}
		textOrErrOpt = TextOptionsValidator.validate(optionsDoc);
		if (textOrErrOpt.isPresent()) {
			if (isGlobalCommit) {
				String err = textOrErrOpt.get();
				MessageBoxes.showError(getShell(), "Error in Text Options", err);
			}
			return false;
		}
		textOrErrOpt = GeoOptionsValidator.validate(optionsDoc);
		if (textOrErrOpt.isPresent()) {
			if (isGlobalCommit) {
				String err = textOrErrOpt.get();
				MessageBoxes.showError(getShell(), "Error in Geo Options", err);
			}
			return false;
		}
		textOrErrOpt = CollationValidator.validate(optionsDoc);
		if (textOrErrOpt.isPresent()) {
			if (isGlobalCommit) {
				String err = textOrErrOpt.get();
				MessageBoxes.showError(getShell(), "Error in Collation", err);
			}
			return false;
		}
		textOrErrOpt = StorageEngineValidator.validate(optionsDoc);
		if (textOrErrOpt.isPresent()) {
			if (isGlobalCommit) {
				String err = textOrErrOpt.get();
				MessageBoxes.showError(getShell(), "Error in Storage Engine", err);
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns null for a disposed editor or invalid JSON; on a global commit an invalid parse also
	 * shows the error with its line and column and moves the caret to the failing offset.
	 */
	private Document2 getParsedJson(CodeEditor editor, boolean isGlobalCommit) {
		if (WidgetUtils.isDisposed(editor)) {
			return null;
		}
		JsonDocumentParser parser = new JsonDocumentParser();
		try {
			return parser.parse(editor.getText(), true);
		} catch (JsonParseException jpe) {
			if (isGlobalCommit) {
				// The editor's identity picks the label, and any editor other than fieldsEditor is
				// called "Options".
				String title = (editor == fieldsEditor ? "Fields" : "Options");
				String text = String.format("%s definition contains invalid JSON:%n%n%s at line %s, col %s", title, jpe.getMessage(), jpe.getLine(), jpe.getColumn());
				MessageBoxes.showMessage(getShell(), "JSON Validation", text);
				editor.setSelection(jpe.getOffset(), jpe.getOffset());
				editor.setFocus();
			}
			return null;
		}
	}

	@Override
	public String getTabName() {
		return tabName;
	}

	@Override
	public void setEnabledState(boolean enabled) {
		if (!WidgetUtils.isDisposed(fieldsEditor)) {
			fieldsEditor.setEnabled(enabled);
		}
		if (!WidgetUtils.isDisposed(optionsEditor)) {
			optionsEditor.setEnabled(enabled);
		}
		if (!WidgetUtils.isDisposed(validateButton)) {
			validateButton.setEnabled(enabled);
		}
		if (!WidgetUtils.isDisposed(revertButton)) {
			revertButton.setEnabled(enabled);
		}
	}

	@Override
	public void writeState(IndexSpec indexModel) {

		// Unparsable text or a disposed editor gives an empty document rather than null, so the
		// model's keys or options are reset to empty instead of kept.
		Document2 fields = getParsedJson(fieldsEditor, false);
		if (fields == null) {
			fields = new Document2();
		}
		indexModel.setKeys(fields);

		Document2 options = getParsedJson(optionsEditor, false);
		if (options == null) {
			options = new Document2();
		}
		indexModel.setOptions(options);
	}

	@Override
	public void loadFromServer() {
		IndexSpec indexModel = indexTab.getIndexModel().copy();
		ValueConverterApi converter = new ValueConverter();

		// Null keys or options leave the matching editor and its revert text as they were.
		String fields = null;
		if (indexModel.getKeys() != null) {
			// Both documents use the simple multi-line JSON format, and that same text becomes the
			// revert point below.
			fields = converter.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE).convert(indexModel.getKeys()).text;
		}
		String options = null;
		if (indexModel.getOptions() != null) {
			options = converter.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE).convert(indexModel.getOptions()).text;
		}

		// Setting the text also records it as the original, so Revert returns to the last loaded
		// model.
		if (!WidgetUtils.isDisposed(fieldsEditor) && fields != null) {
			fieldsEditor.setText(fields);
			originalFields = fields;
		}
		if (!WidgetUtils.isDisposed(optionsEditor) && options != null) {
			optionsEditor.setText(options);
			originalOptions = options;
		}
		refreshState();
	}

	public static String getSubordinateStateKey() {
		return "indexjsonsubtab";
	}

	/**
	 * Stores the current editor texts, then the revert texts, under the keys the restoring
	 * constructor reads back.
	 */
	public IndexJsonSubTabState createState() {
		IndexJsonSubTabState rtn = new IndexJsonSubTabState();
		storeEditorValues(rtn);
		storeOriginalValues(rtn);
		return rtn;
	}

	private void storeOriginalValues(IndexJsonSubTabState state) {
		// Stored under "originalFieldsValue" and "originalOptionsValue", which loadOriginalValues
		// reads back.
		state.put("originalFieldsValue", StringChecks.toText(originalFields));
		state.put("originalOptionsValue", StringChecks.toText(originalOptions));
	}

	private void storeEditorValues(IndexJsonSubTabState state) {
		// A disposed editor writes no key for its text.
		if (!WidgetUtils.isDisposed(fieldsEditor)) {
			state.put("fieldsEditor", fieldsEditor.getText());
		}
		if (!WidgetUtils.isDisposed(optionsEditor)) {
			state.put("optionsEditor", optionsEditor.getText());
		}
	}

	@Override
	public PersistentState captureState() {
		return createState();
	}
}
