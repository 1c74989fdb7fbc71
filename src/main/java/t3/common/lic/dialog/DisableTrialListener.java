/*
 * Keeps the enable radio button the opposite of the disable button and runs the disable callback
 * only when the disable button ends up selected.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class DisableTrialListener extends SelectionAdapter {
	final TrialLicensePanel panel;
    final Button enableButton;
    final Button disableButton;
    final Runnable onDisable;

    DisableTrialListener(TrialLicensePanel panel, Button enableButton, Button disableButton, Runnable onDisable) {
		this.panel = panel;
		this.enableButton = enableButton;
		this.disableButton = disableButton;
		this.onDisable = onDisable;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
		// SWT radio buttons fire selection events both when they gain and when they lose
		// selection, so the paired button is mirrored either way and the check below limits the
		// callback to gaining selection.
		enableButton.setSelection(!disableButton.getSelection());

		if (disableButton.getSelection())
			onDisable.run();
    }
}
