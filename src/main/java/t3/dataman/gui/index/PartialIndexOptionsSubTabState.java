package t3.dataman.gui.index;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

/**
 * The persistent state of the partial index options subtab.
 */

public class PartialIndexOptionsSubTabState extends PersistentState
{
	/*-------------------------------------------------------------------------------*
	 C O N S T R U C T O R S                        
	 *-------------------------------------------------------------------------------*/

	/**
	 * Initialize an empty state.
	 */
	public PartialIndexOptionsSubTabState()
	{
		super();
	}
	
	/**
	 * Instantiates a new state with the specified contents.
	 * @param state the state
	 */
	public PartialIndexOptionsSubTabState(Map state)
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
		// Must equal the subtab's type name, "IndexPartialIndexOptionsSubTab".
		return "IndexPartialIndexOptionsSubTab";
	}

	
	/**
	 * Creates the tab for this state.
	 * @param params the tab parameters
	 * @return the new tab
	 */
	public IndexPartialIndexOptionsSubTab createTab(ParamMap params)
	{
		// Builds the partial index subtab from this state. The params must carry "parentIndexTab".
		return new IndexPartialIndexOptionsSubTab(this, params);
	}

	@Override
	public SubTab createSubTab(ParamMap params) 
	{
		return createTab(params);
	}

}
