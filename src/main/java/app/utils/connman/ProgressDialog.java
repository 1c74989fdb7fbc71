/*
 * Shows connect progress in a modal dialog driven by the ErrorReporter calls, which may come from
 * any thread: runOnUi moves each one onto the parent's display. The first report builds the shell.
 * A failing report turns the dialog into a message with a Close button and stops complete() from
 * closing it; otherwise complete() closes it. However the dialog closes, the close actions run at
 * most once.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the progress of a connect. It opens on the first report, from any thread; complete() closes it, a failure
 * stays shown until the user closes it. Cancel runs the cancel actions, and every close runs the close actions once.
 */
public class ProgressDialog implements ErrorReporter {
	private final Shell parent;
	private final Display display;
	private final List<Runnable> cancelActions = new ArrayList<>();
	private final List<Runnable> closeActions = new ArrayList<>();
	private AbstractConnectionNode connection;
	private Shell shell;
	private Label message;
	private ProgressBar bar;
	private Button button;
	/**
	 * Set by any failing report and never cleared; it keeps progress text from replacing the
	 * failure, stops complete() from closing, and skips the cancel actions.
	 */
	private boolean failed;
	/**
	 * Set by fireClosed; once true, open() builds no new shell, so late reports cannot reopen the
	 * dialog.
	 */
	private boolean closed;

	public ProgressDialog(Shell parent) {
		this.parent = parent;
		this.display = parent.getDisplay();
	}

	public void onCancel(Runnable action) {
		cancelActions.add(action);
	}

	public void onClose(Runnable action) {
		closeActions.add(action);
	}

	public void setConnection(AbstractConnectionNode connection) {
		this.connection = connection;
	}

	@Override
	public String getTitle() {
		return connection == null ? "Connecting" : "Connecting to " + connection.getName();
	}

	@Override
	public void reportMessage(String text) {
		runOnUi(() -> {
			open();
			// After a failure, progress messages are dropped so the failure text stays shown.
			if (!failed) {
				message.setText(text);
				shell.layout(true, true);
			}
		});
	}

	@Override
	public void report(String text, boolean failureOutcome, Throwable exception, boolean shouldLog) {
		// Logged on the calling thread, apart from the UI update, so the entry is written even
		// when the display is already gone.
		if (shouldLog) {
			org.pmw.tinylog.Logger.error(exception, text);
		}
		runOnUi(() -> {
			open();
			failed |= failureOutcome;
			// The exception message is appended only when the text does not contain it: text
			// "Login failed: bad auth" with exception message "bad auth" shows the text alone. A
			// null exception message is tested as the string "null".
			message.setText(exception == null || text.contains(String.valueOf(exception.getMessage())) ? text : text + "\n" + exception.getMessage());
			if (failureOutcome) {
				bar.setVisible(false);
				button.setText("Close");
			}
			shell.pack();
		});
	}

	@Override
	public void complete() {
		runOnUi(() -> {
			if (!failed) {
				close();
			}
		});
	}

	/**
	 * @return true once the dialog has closed
	 */
	public boolean isClosed() {
		return closed;
	}

	private void open() {
		if (shell != null || closed) {
			return;
		}
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getTitle());
		shell.setLayout(new GridLayout(1, false));
		message = new Label(shell, SWT.WRAP);
		message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		((GridData) message.getLayoutData()).widthHint = 360;
		bar = new ProgressBar(shell, SWT.INDETERMINATE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button = new Button(shell, SWT.PUSH);
		button.setText("Cancel");
		button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		button.addListener(SWT.Selection, e -> {
			if (!failed) {
				cancelActions.forEach(Runnable::run);
			}
			// Disposing fires the Dispose listener, which runs the close actions; disposal raises
			// no SWT.Close, so the cancel actions do not run a second time.
			close();
		});
		// Closing from the window frame runs the cancel actions here; SWT then disposes the shell,
		// which leads to fireClosed.
		shell.addListener(SWT.Close, e -> {
			if (!failed) {
				cancelActions.forEach(Runnable::run);
			}
		});
		shell.addListener(SWT.Dispose, e -> fireClosed());
		shell.pack();
		shell.open();
	}

	private void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		} else {
			fireClosed();
		}
	}

	private void fireClosed() {
		if (!closed) {
			closed = true;
			closeActions.forEach(Runnable::run);
		}
	}

	private void runOnUi(Runnable action) {
		if (display.isDisposed()) {
			return;
		}
		Runnable guarded = () -> {
			// If the parent window was disposed before the queued action ran, nothing is shown and
			// the dialog counts as closed.
			if (parent.isDisposed()) {
				fireClosed();
			} else {
				action.run();
			}
		};
		// On the UI thread the action runs at once; from any other thread it is queued with
		// asyncExec, so the worker never waits for the UI.
		if (Display.getCurrent() == display) {
			guarded.run();
		} else {
			display.asyncExec(guarded);
		}
	}
}
