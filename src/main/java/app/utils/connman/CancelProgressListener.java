/*
 * When clicked, disposes the progress panel's status area if it is still alive and re-lays out its
 * parent. It then runs every registered listener, all inside WidgetUtils.runSafely.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.WidgetUtils;

class CancelProgressListener extends SelectionAdapter {
    final ProgressPanel owner;

    CancelProgressListener(ProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        WidgetUtils.runSafely(() -> {
            if (!WidgetUtils.isDisposed(owner.statusPanel)) {
                owner.statusPanel.dispose();
                owner.parentComposite.layout(true);
            }
            owner.listeners.forEach(Runnable::run);
        });
    }
}
