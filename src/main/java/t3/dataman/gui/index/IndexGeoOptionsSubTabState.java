/*
 * Saved state record for the geo options sub-tab, with type "IndexGeoOptionsSubTab" at version 1;
 * createSubTab rebuilds an IndexGeoOptionsTab from this state and the given parameters.
 */
package t3.dataman.gui.index;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

public class IndexGeoOptionsSubTabState extends PersistentState {

	public IndexGeoOptionsSubTabState() {
		super();
	}

	public IndexGeoOptionsSubTabState(Map source) {
		super(source);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "IndexGeoOptionsSubTab";
	}

	public IndexGeoOptionsTab createTab(ParamMap params) {
		return new IndexGeoOptionsTab(this, params);
	}

	@Override
	public SubTab createSubTab(ParamMap params) {
		return createTab(params);
	}

}
