/*
 * Shows an in-window progress strip while a long operation reports messages, and records those
 * messages in an error log. reportMessage logs at once, then hands two runs to runOnUi: one builds
 * the strip for the first message of a run, and one sets the label text. complete finishes the log
 * and hands over a run that removes the strip. After construction, the state changes only inside
 * these UI runs, so its checks see them in the order they were handed over.
 */
package app.utils.connman;

import java.util.LinkedHashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;

/**
 * Panel showing an indeterminate progress bar with a status message and a cancel button.
 */
public class ProgressPanel implements ErrorReporter {

	/** Composite inside which the progress panel is drawn. */
	final Composite parentComposite;

	/**
	 * Recreated by each showPanel and disposed by complete, so every use checks isDisposed first.
	 */
	Composite statusPanel;

	private ToolBar cancelBar;
	private Label statusLabel;
	private ProgressState state;
	/**
	 * Insertion order is kept, and adding the same listener twice stores it once.
	 */
	final LinkedHashSet<DeferredAction> listeners = new LinkedHashSet<>();
	private final ErrorLog messageLog = new ErrorLog();

	/**
	 * Construct a new Progress Panel.
	 */
	public ProgressPanel(Composite parent) {
		this.parentComposite = parent;
		this.state = ProgressState.IDLE;
	}

	@Override
	public String getTitle()
	{
		return messageLog.getTitle();
	}

	@Override
	public void reportMessage(final String message) {
		messageLog.reportMessage(message);
		WidgetUtils.runOnUi(() -> {
			if (WidgetUtils.isDisposed(parentComposite)) { return; }
			// Only the first message of a run builds the strip; later messages just relabel it.
			if (state != ProgressState.IN_PROGRESS) {
				showPanel();
			}
		});
		// This is a separate run after the build, so the label exists by the time its text is set.
		WidgetUtils.runOnUi(() -> {
			updateStatusText(message);
			state = ProgressState.IN_PROGRESS;
		});

	}

	@Override
	public void report(final String message, final boolean failureOutcome, final Throwable cause, boolean shouldLog) {
		messageLog.report(message, failureOutcome, cause, shouldLog);
	}

	@Override
	public void complete() {
		// The message log is completed before the panel is disposed on the UI thread. The state
		// is reset there too, after the updates that reportMessage queued before it.
		messageLog.complete();
		WidgetUtils.runOnUi(() -> {
			if (!WidgetUtils.isDisposed(statusPanel)) {
				statusPanel.dispose();
				parentComposite.layout(true);
			}
			// Resetting to IDLE lets the next reported message build a fresh strip.
			this.state = ProgressState.IDLE;
		});
	}

	public void addListener(DeferredAction listener) {
		this.listeners.add(listener);
	}

	private void showPanel() {
		// Any earlier strip is disposed first, so a rebuild replaces it rather than stacking a
		// second one.
		if (!WidgetUtils.isDisposed(statusPanel)) {
			statusPanel.dispose();
		}

		// The three columns hold, in creation order, the cancel toolbar, the progress bar host and
		// the status label.
		statusPanel = WidgetUtils.createPanel(parentComposite, 3, true);
		cancelBar = WidgetFactory.CANCEL_TOOLBAR.create(statusPanel);
		cancelBar.setLayoutData(LayoutDataBuilder
			.fillData()
			.align(SWT.BEGINNING, SWT.CENTER)
			.grab(false, false)
			.build());

		ToolItem cancel = new ToolItem(cancelBar, SWT.PUSH);
		cancel.setImage(IconLoader.load(IconName.Cancel));
		cancel.addSelectionListener(new CancelProgressListener(this));

		// The bar sits in its own tight composite so that its width can be fixed at 250.
		Composite barHost = new Composite(statusPanel, SWT.NONE);
		barHost.setLayoutData(LayoutDataBuilder
			.fillData()
			.align(SWT.FILL, SWT.CENTER)
			.span(1, 1)
			.grab(false, false)
			.size(250, SWT.DEFAULT)
			.build());
		barHost.setLayout(LayoutBuilder
			.createTight()
			.columns(1)
			.equalWidth(false)
			.spacing(0, 0)
			.margins(0, 0)
			.padding(0, 0, 0, 0)
			.build());
		new ProgressBar(barHost, SWT.INDETERMINATE).setLayoutData(LayoutDataBuilder
			.fillData()
			.align(SWT.FILL, SWT.FILL)
			.span(1, 1)
			.grab(true, false)
			.build());

		statusLabel = new Label(statusPanel, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder
			.fillData()
			.align(SWT.BEGINNING, SWT.CENTER)
			.span(1, 1)
			.grab(true, false)
			.build());

		parentComposite.layout(true);
	}

	private void updateStatusText(String message) {
		if (!WidgetUtils.isDisposed(statusPanel)) {
			// An ellipsis is appended, so "Connecting" shows as "Connecting...".
			this.statusLabel.setText(message + "...");
			statusPanel.layout(true);
		}
	}

}
