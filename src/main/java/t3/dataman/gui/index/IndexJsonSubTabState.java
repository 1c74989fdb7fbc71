package t3.dataman.gui.index;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

/**
 * The persistent state of the index JSON subtab.
 */

public class IndexJsonSubTabState extends PersistentState
{
	/*-------------------------------------------------------------------------------*
	 C O N S T R U C T O R S                        
	 *-------------------------------------------------------------------------------*/

	/**
	 * Initialize an empty state.
	 */
	public IndexJsonSubTabState()
	{
		super();
	}
	
	/**
	 * Instantiates a new state with the specified contents.
	 * @param state the state
	 */
	public IndexJsonSubTabState(Map state)
	{
		super(state);
	}

	/*-------------------------------------------------------------------------------*
	 I / F   M E T H O D S                        
	 *-------------------------------------------------------------------------------*/

	/**
	 * Gets the version of this state as an integer.
	 * @return the version
	 */
	@Override
	public int getVersion()
	{
		// Version of this state's stored layout.
		return 1;
	}

	/**
	 * Gets a String representing the type of tab that this state is for.
	 * @return the type
	 */
	@Override
	public String getType()
	{
		// The type key names the subtab, while the tab it creates is an IndexJsonTab.
		return "IndexJsonSubTab";
	}

	
	/**
	 * Creates the tab for this state.
	 * @param params the tab parameters
	 * @return the new tab
	 */
	public IndexJsonTab createTab(ParamMap params)
	{
		// Builds the JSON tab from this state and the tab parameters.
		return new IndexJsonTab(this, params);
	}

	@Override
	public SubTab createSubTab(ParamMap params) 
	{
		return createTab(params);
	}

}
