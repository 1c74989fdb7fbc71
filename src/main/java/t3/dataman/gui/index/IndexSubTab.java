package t3.dataman.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.index2.IndexSpec;
import app.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.swt.WidgetUtils;

/**
 * Classes derived from this implement the contents of the subtabs.
 * 
 * This class does NOT implement SubTab.
 */
public abstract class IndexSubTab  extends ScrolledComposite
{
	protected final IndexCreateTab indexTab;

	/**
	 * Initialization
	 * @param parentIndexTab the parent tab
	 * @param style the SWT style
	 */
	protected IndexSubTab(IndexCreateTab parentIndexTab, int style)
	{
		// The subtab lives in the parent's stage folder, so the parent must have created that
		// folder first.
		super(parentIndexTab.getStageFolder(), style);
		indexTab = parentIndexTab;
	}
	
	
	/**
	 * Returns the name to display for the tab.
	 * @return the tab name
	 */
	abstract String getTabName();
	
	/**
	 * Sets this tab enabled or disabled, based on whether it should be available.
	 */
	abstract void setEnabledState(boolean enabled);
	
	/**
	 * Writes state from tab into model.
	 */
	abstract void writeState(IndexSpec idxSpec);
	
	/**
	 * Load from server model to display options in edit mode.
	 */
	abstract void loadFromServer();
	
	/** 
	 * Returns true if the tab's input is valid.
	 * @param displayErrors if true, any errors will be displayed in a message box.
	 */
	abstract boolean validate(boolean displayErrors);
	

	/** 
	 * Returns true if validation fails; any errors are displayed.
	 */
	boolean hasErrors()
	{
		// This always validates with error display, so it may open message boxes.
		return !validate(true);
	}

	/**
	 * Saves the current data in the tab to the parent tab's index model.
	 */
	void loadFromTab(IndexCreateTab parentIndexTab)
	{
		// Changes from a disposed parent tab are ignored.
		if (WidgetUtils.isNullOrDisposed(parentIndexTab))
			return;
		
		writeState(parentIndexTab.getIndexModel());
	}

	/**
	 * Tells the index tab that the state of this stage has changed.
	 */
	void notifyStateChanged()
	{
		if (!WidgetUtils.isNullOrDisposed(indexTab))
			indexTab.fireStateChanged();
	}

	void refreshLayout()
	{
		notifyStateChanged();
	}

	void refreshState()
	{
		notifyStateChanged();
	}

	void onChange()
	{
		notifyStateChanged();
	}

	
	/**
	 * Shows the primary panel if the connected server supports the target version,
	 * otherwise the message panel.
	 */
	void updateContent (ServerVersion targetVersion, Composite primaryPanel, Composite messagePanel)
	{
		// this tab works now ...
		if (this.isServerSupported (targetVersion))
		{
			// The minimum size follows the primary panel's preferred size, so scroll bars appear
			// when the viewport is smaller. The message panel keeps whatever minimum size was set
			// before.
			setMinSize(primaryPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			setContent(primaryPanel);
		}
		else
		{
			// ... or not.
			setContent(messagePanel);
		}
		
		// Both flags re-lay out every descendant, so swapped content is sized correctly.
		this.layout(true, true);
	}
	

	/**
		 * Returns true if the server version is the specified value or greater.
		 * @param targetVersion the target version
		 * @return true if the version is matched or higher; false when the connection is not available.
		 */
	private boolean isServerSupported(ServerVersion targetVersion)
	{
		ServerConnection conn = null;
		if (indexTab != null)
			conn = indexTab.getConnection();
		
		// No parent tab or no connection counts as unsupported, which shows the message panel.
		return conn != null && conn.isAtLeast(targetVersion);
	}

}
