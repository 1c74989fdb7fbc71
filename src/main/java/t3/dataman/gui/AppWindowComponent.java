/*
 * A SubTabFactory for sessions of type "AppWindow", version 1. createSubTab hands off to
 * createAppWindow, which builds a new AppSession from this factory and the given parameters. The
 * three constructors only pass their arguments on to the base factory.
 */
package t3.dataman.gui;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.SubTab;
import t3.utils.state.SubTabFactory;

public class AppWindowComponent extends SubTabFactory {

  public AppWindowComponent() {}

  public AppWindowComponent(SubTab originalTab) {
    super(originalTab);
  }

  public AppWindowComponent(Map stateMap) {
    super(stateMap);
  }

  public AppSession createAppWindow(ParamMap params) {
    return new AppSession(this, params);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "AppWindow";
  }

  @Override
  public SubTab createSubTab(ParamMap params) {
    return createAppWindow(params);
  }
}
