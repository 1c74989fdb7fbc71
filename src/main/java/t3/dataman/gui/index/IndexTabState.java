/*
 * Saved form of an index tab: version 1, type IndexTab, and a factory that rebuilds the tab
 * through its restore constructor.
 */
package t3.dataman.gui.index;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

public class IndexTabState extends PersistentState {

	public IndexTabState() {
		super();
	}
	
	public IndexTabState(Map<String, Object> data) {
		super(data);
	}
	
	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "IndexTab";
	}

	public IndexCreateTab createTab(final ParamMap extraParams) {
		// extraParams must supply parent, appWindow and tabItem, which the restore constructor
		// casts from it.
		return new IndexCreateTab(this, extraParams);
	}
	
	@Override
	public SubTab createSubTab(ParamMap extraParams) {
		return createTab(extraParams);
	}
}
