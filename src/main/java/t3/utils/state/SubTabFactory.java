package t3.utils.state;

import java.util.Map;

/**
 * A saved state that is made from a live tab: the tab writes its values into it ({@link SubTab#saveTabState}),
 * and the state builds the tab again ({@link #createSubTab(ParamMap)}).
 */
public abstract class SubTabFactory extends PersistentState {

    public SubTabFactory() {
    }

    public SubTabFactory(SubTab originalTab) {
        originalTab.saveTabState(this);
    }

    public SubTabFactory(Map stateMap) {
        super(stateMap);
    }
}
