/*
 * On focus in the name field, activates the tab but then sets TOP_LEVEL_TAB, replacing the STAGES
 * state that activateFromFocus set.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusState;

class NameFieldFocusListener extends FocusAdapter {

	final IndexCreateTab tab;
	
	NameFieldFocusListener(final IndexCreateTab tab) {
		super();
		this.tab = tab;
	}

	@Override
	public void focusGained(final FocusEvent e) {
		tab.activateFromFocus();
		tab.focusState = FocusState.TOP_LEVEL_TAB;
	}

}
