/*
 * Hands focus gains on index-tab controls to the tab, which marks its stages as the focus area and
 * activates its shell.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ActivateTabOnFocus extends FocusAdapter {

	final IndexCreateTab tab;
	
	ActivateTabOnFocus(final IndexCreateTab tab) {
		super();
		
		this.tab = tab;
	}

	@Override
	public void focusGained(final FocusEvent e) {
		tab.activateFromFocus();
	}

}
