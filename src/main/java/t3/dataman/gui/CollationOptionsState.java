package t3.dataman.gui;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;

/**
 * Saved state of a {@link CollationOptionsComposite}: its bound controls and the custom-collation flag.
 */
public class CollationOptionsState extends PersistentState {

  public CollationOptionsState() {
  }

  public CollationOptionsState(Map map) {
    super(map);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "CollationOptionsComposite";
  }

  @Override
  public SubTab createSubTab(ParamMap params) {
    return new CollationOptionsComposite(this, params);
  }
}
