/*
 * Persistent state record of type "IndexTextOptionsSubTab", format version 1, that rebuilds a
 * TextOptionsSubTab. restoreSubTab delegates to createSubTab, which uses the sub-tab's restoring
 * constructor. That constructor reads the saved "tableEntries" list and the "parentIndexTab"
 * parameter.
 */
package t3.dataman.gui.index;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

public class TextOptionsSubTabState extends PersistentState {
    public TextOptionsSubTabState() {
    }

    /**
     * Wraps a previously stored map so the restoring constructor can read its "tableEntries"
     * value.
     */
    public TextOptionsSubTabState(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "IndexTextOptionsSubTab";
    }

    public TextOptionsSubTab createSubTab(ParamMap paramMap) {
        return new TextOptionsSubTab(this, paramMap);
    }

    @Override
    public SubTab restoreSubTab(ParamMap params) {
        return createSubTab(params);
    }
}
