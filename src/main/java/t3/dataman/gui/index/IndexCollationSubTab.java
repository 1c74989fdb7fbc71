/*
 * Implements the Collation subtab of the index creation tab, holding a collation editor and a
 * message panel; updateContent shows the editor only when the connected server is at least 3.4,
 * otherwise the message. Every editor change is pushed into the parent tab's index model through
 * loadFromTab, which calls writeState. loadFromServer works the other way, copying the model's
 * collation into the editor once CollationChecker reports no error. getOrCreate reuses a subtab
 * found for the same parent or builds one and calls onCreate; the state constructor rebuilds one
 * and calls onRestore.
 */
package t3.dataman.gui.index;

import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.gui.CollationOptionsComposite;
import t3.dataman.gui.index.collation.CollationChecker;
import t3.dataman.gui.index2.IndexSpec;
import t3.utils.connman.version.ServerVersion;
import t3.utils.convert.DocumentValues;
import t3.utils.document.ObjectNode;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

public class IndexCollationSubTab extends IndexSubTab implements SubTab
{
	/** The tab name. */
	private static final String tabName = "Collation";
		
	/**  Required MongoDB version. */
	private static final ServerVersion collationVersion = ServerVersion.of(3, 4); 

	/** The collation options panel. */
	private final CollationOptionsComposite collationEditor;

	/** Label panel for when server version < required */
	private final Composite messagePanel;

	private static final String subTabType = "IndexCollationSubTab";
	
	public static String getSubordinateStateKey() { return "indexcollationsubtab"; }
	
	IndexCollationSubTab(IndexCollationSubTabState state, ParamMap params)
	{
		// The parent tab is read from the "parentIndexTab" entry, so a restore needs a ParamMap
		// carrying that key, as getOrCreate builds it.
		this((IndexCreateTab)params.getParam("parentIndexTab"));
		onRestore();
	}
	
	/**
	 * Gets the existing Collation subtab, if there is one, or creates a new one.
	 * @param parentIndexTab the parent index tab
	 * @return the subtab
	 */
	public static IndexCollationSubTab getOrCreate(IndexCreateTab parentIndexTab)
	{
		ParamMap params = new ParamMap("parentIndexTab", parentIndexTab);
		// Lookup is keyed on the parent tab; onCreate runs only when no subtab exists yet, so it
		// runs once per new instance.
		IndexCollationSubTab result = (IndexCollationSubTab)SubTab.find(IndexCollationSubTab.class, params);
		
		if (result == null)
		{
			result = new IndexCollationSubTab(parentIndexTab);
			result.onCreate();
		}
		
		return result;
	}
	
	/*-------------------------------------------------------------------------------*
	 C O N S T R U C T O R                        
	 *-------------------------------------------------------------------------------*/

	/**
	 * Creates and initializes the collation options panel.
	 * @param parentIndexTab the parent index tab
	 */
	private IndexCollationSubTab(IndexCreateTab parentIndexTab)
	{
		super(parentIndexTab, SWT.V_SCROLL);
		
		setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		setExpandHorizontal(true);
		setExpandVertical(true);
		
		// The callback lets the parent tab activate itself when the editor takes focus.
		collationEditor = CollationOptionsComposite.create(this, SWT.NONE, parentIndexTab::activateFromFocus);
		collationEditor.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// Every collation edit rewrites the collation in the parent's index model, so the model
		// stays current without a separate save step.
		collationEditor.addListener((s) -> loadFromTab(parentIndexTab));


		messagePanel = new Composite(this, SWT.NONE);
		messagePanel.setLayout(LayoutBuilder.fillDefaults().numColumns(1).create());
		messagePanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		addVersionLabel(messagePanel);
		
		// Both panels exist before this call; updateContent makes exactly one of them the scrolled
		// content, and with no connection the message panel wins.
		updateContent (collationVersion , collationEditor, messagePanel);	
	}
	
	
	public void updateLayout() 
	{
		// Re-runs the version check against the parent's current connection and swaps the visible
		// panel if the answer changed.
		updateContent (collationVersion, collationEditor, messagePanel);
	}

	/**
	 * Creates the label for the version panel.
	 */
	private void addVersionLabel(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE | SWT.WRAP);
		label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());
		label.setAlignment(SWT.CENTER);
		StringBuilder serverVer = new StringBuilder();
		
		// With no connection the version text stays empty, so the label ends in "Connected Server
		// Version: " with nothing after it.
		if (indexTab.getConnection() != null)
			serverVer.append(indexTab.getConnection().getServerInfo().getVersionText());
		
		String s = String.format("%s support is available as of MongoDB  "  + "%s.%n" + "Connected Server Version: %s", "Collation", collationVersion.getVersionString(), serverVer);
		label.setText(s);
	}

	@Override
	public void setEnabledState(boolean isEnabled)
	{
		if (WidgetUtils.isNullOrDisposed(collationEditor))
			return;
		
		collationEditor.setEnabled(isEnabled);
	}

	@Override
	public void writeState(IndexSpec idxSpec)
	{
		if (WidgetUtils.isNullOrDisposed(collationEditor))
			return;
		
		// An empty Optional from the editor becomes null, which clears any collation previously
		// set on the spec.
		idxSpec.setCollation((Document) collationEditor.getCollation().orElse(null));
	}

	/**
	 * Loads the data panel from the IndexModel in the parent IndexCreateTab.
	 */
	@Override
	public void loadFromServer()
	{
		if (WidgetUtils.isNullOrDisposed(collationEditor))
			return;
		
		ObjectNode indexDoc = indexTab.getIndexModel().copy().getCollationDocument();
		
		// A model without a collation clears the editor rather than leaving old options in place.
		if (indexDoc == null)
		{
			collationEditor.setCollation(null);
			return;
		}
	
		
		Optional<String> errMsg = CollationChecker.findError(indexDoc);
		
		// On a checker error the message box is shown and the editor keeps whatever it held
		// before.
		if (errMsg.isPresent())
		{
			String msg = errMsg.get();
			MessageBoxes.showError(getShell(), "Index Creation Error", msg);
		}
		else
		{
			// The collation editor works with Documents, so convert the ObjectNode.
			Document optionsDoc = DocumentValues.toDocument(indexDoc);
			collationEditor.setCollation(optionsDoc);
		}
	}
	
	@Override
	public String getTabName()
	{
		return tabName;
	}

	@Override
	boolean validate(boolean displayErrors)
	{
		// Always true, so hasErrors never reports a problem for this subtab.
		return true;
	}
	
	/*-------------------------------------------------------------------------------*
	 S T A T E   S A V E   S T U F F                        
	 *-------------------------------------------------------------------------------*/
	
	public IndexCollationSubTabState createState()
	{
		IndexCollationSubTabState state = new IndexCollationSubTabState();
		
		fillState(state);
		
		return state;
	}
	
	private void fillState(IndexCollationSubTabState state)
	{
		// The collation editor is the only thing recorded in the saved state.
		state.store(collationEditor);
	}

	/**
	 * Each call builds a fresh state object from the current editor contents.
	 */
	@Override
	public PersistentState getPersistentState() { return createState(); }
}
