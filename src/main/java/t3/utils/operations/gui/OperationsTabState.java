package t3.utils.operations.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

/**
 * Saved state for the operations tab, at version 1 with type "OperationsTab".
 */
public class OperationsTabState
extends      PersistentState
{
      public OperationsTabState() {
      }
      public OperationsTabState(Map map) {
      super(map);
    }
      // eclipse-formatter-off
      @Override
      public int getVersion() {
      return(1);
  }
      @Override
      public String getType() {
        return "OperationsTab";
    }

    // eclipse-formatter-off
    public OperationsTabPanel createPanel(ParamMap parms ) {
        try {
            // A missing entry throws in requireNonNull, a wrongly typed one on the cast. Storing a
            // default in the catch means the panel constructor can always read this key.
            List treeViewWeights = (List)Objects.requireNonNull(get("treeViewWeights"));
        } catch(final Throwable t) { // missing or unreadable: store the default
            final List treeViewWeights = new ArrayList();
            // The default is two equal weights.
            treeViewWeights.add(1);
            treeViewWeights.add(1);
            put("treeViewWeights", treeViewWeights);
        }
        try {
            // A null or missing value throws on unboxing, which also leads to the default being
            // stored.
            boolean wasMinimized = (boolean)get("wasMinimized");
        } catch(final Throwable t) { // missing or unreadable: store the default
            put("wasMinimized", false);
        }
        return new OperationsTabPanel(this, parms );
    }
    @Override
    public SubTab createSubTab(ParamMap parms) {
        return createPanel(parms);
    }
}
