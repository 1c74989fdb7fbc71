/*
 * A Composite subclass that only passes parent and style through.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.widgets.Composite;

public class TabComposite extends Composite {

	public TabComposite(Composite parent, int style) {
		super(parent, style);
	}

}
