/*
 * Keeps the disable radio button the opposite of the enable button and runs the enable callback
 * only when the enable button ends up selected.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class EnableTrialListener extends SelectionAdapter {
	final TrialLicensePanel panel;
    final Button disableButton;
    final Button enableButton;
    final Runnable onEnable;

    EnableTrialListener(final TrialLicensePanel panel, Button disableButton, Button enableButton, Runnable onEnable) {
		this.panel = panel;
		this.disableButton = disableButton;
		this.enableButton = enableButton;
		this.onEnable = onEnable;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		// SWT radio buttons report both gaining and losing selection, so the partner is mirrored
		// on each event and the callback below runs only on the gaining one.
		disableButton.setSelection(!enableButton.getSelection());
		
		if (enableButton.getSelection())
			onEnable.run();
	}
}
