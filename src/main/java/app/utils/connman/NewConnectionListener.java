/*
 * Toolbar listener that asks its owning manager to create a new connection whenever the button is
 * selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewConnectionListener
extends SelectionAdapter
{
	final AbstractConnectionManager owner;

	NewConnectionListener(AbstractConnectionManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.createNewConnection();
	}

}
