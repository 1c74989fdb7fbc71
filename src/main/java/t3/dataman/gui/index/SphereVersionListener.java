/*
 * Reacts to a new sphere version choice by running the geo tab's loadFromTab with the parent tab
 * and then refreshState, just as the tab's text inputs do.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SphereVersionListener extends SelectionAdapter {
	
	final IndexCreateTab parentTab;
	final IndexGeoOptionsTab geoTab;
	
	SphereVersionListener(IndexGeoOptionsTab geoTab, IndexCreateTab parentTab){
		this.geoTab = geoTab;
		this.parentTab = parentTab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent arg0) {
		geoTab.loadFromTab(parentTab);
		geoTab.refreshState();
	}
}
