/*
 * Saved state record for the index fields sub-tab, with type "IndexFieldsSubTab" at version 1;
 * createSubTab rebuilds the tab by passing this state and the given parameters to its restoring
 * constructor.
 */
package t3.dataman.gui.index;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

public class IndexFieldsSubTabState extends PersistentState {

	public IndexFieldsSubTabState() {
		super();
	}

	public IndexFieldsSubTabState(Map source) {
		super(source);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "IndexFieldsSubTab";
	}

	public IndexFieldsSubTab createTab(ParamMap params) {
		return new IndexFieldsSubTab(this, params);
	}

	@Override
	public SubTab createSubTab(ParamMap params) {
		return createTab(params);
	}

}
