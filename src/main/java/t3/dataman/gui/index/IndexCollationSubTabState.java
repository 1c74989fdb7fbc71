/*
 * Persistent state record of type "IndexCollationSubTab", format version 1, that rebuilds an
 * IndexCollationSubTab from itself. restoreSubTab delegates to createSubTab, which passes this
 * state and the caller's parameters to the sub-tab constructor.
 */
package t3.dataman.gui.index;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

public class IndexCollationSubTabState extends PersistentState {
    public IndexCollationSubTabState() {
    }

    /**
     * Wraps a previously stored map, keeping its saved values for the sub-tab to read back.
     */
    public IndexCollationSubTabState(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "IndexCollationSubTab";
    }

    public IndexCollationSubTab createSubTab(ParamMap paramMap) {
        return new IndexCollationSubTab(this, paramMap);
    }

    @Override
    public SubTab restoreSubTab(ParamMap params) {
        return createSubTab(params);
    }
}
