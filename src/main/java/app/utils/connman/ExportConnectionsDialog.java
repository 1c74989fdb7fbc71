package app.utils.connman;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.BackgroundThread;
import t3.utils.ClipboardHelper;
import t3.utils.StringChecks;
import t3.utils.actions.ActionBinder;
import t3.utils.actions.ActionId;
import t3.utils.actions.ActionRegistry;
import t3.utils.features.FeatureFlags;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;

@SuppressWarnings("unchecked")
public class ExportConnectionsDialog extends BaseDialog {

	private Button extensionsButton;
	private Button passwordsButton;
	private Button groupsButton;

	private Button convertSeedlistButton;
	private final ConnectionManager connectionManager;

	private int pendingIndex;
	private final List connections = new ArrayList<>();
	protected ConnectionTreeView connectionTable;

	/**
	 * Constructor
	 * @param parentShell the parent that is opening this dialog
	 * @param connectionManager Connection manager that this dialog will be using to export connections
	 */
	public ExportConnectionsDialog(final Shell parentShell, final ConnectionManager connectionManager) {
		super(parentShell);
		this.connectionManager = connectionManager;

		setTitle("Export Connections");
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(final int buttonId) {
		// These IDs match createButtonsForButtonBar: OK_ID is Export to File, CANCEL_ID is Cancel and
		// 11 is Export to Clipboard.
		switch (buttonId) {
			case IDialogConstants.OK_ID:
				exportToFile();
				break;

			case IDialogConstants.CANCEL_ID:
				cancelPressed();
				break;

			case 11:
				exportToClipboard();
				break;

			default:
				break;
		}
	}

	/**
	 * Export the connections to the clipboard
	 */
	public void exportToClipboard() {
		// The callback comes from the background thread started by fetchConnectionInfo, so the UI
		// work is posted to the display thread.
		fetchConnectionInfo((Consumer<List>) (List infoList) -> Display.getDefault().asyncExec(() -> {
			// A null list means the seedlist connections could not be converted.
			if (infoList != null) {
				final String wrapped = serializeConnections(infoList);
				ClipboardHelper.copyText(wrapped);
				MessageBoxes.showMessage(getShell(),
						"Export to Clipboard",
						"Successfully exported connection(s) to clipboard.");
				close();
			} else {
				// Show error dialog
				MessageBoxes.showMessage(getShell(),
						"Export to Clipboard",
						"Error exporting connections:\n\nUnable to convert DNS Seedlist Connections to Standard format");
			}
		}));
	}

	/**
	 * Prompt the user for the file to save the connections to and save it
	 * to the file that they selected
	 */
	private void exportToFile() {
		Logger.debug("Export pressed");
		final String filePath = WidgetUtils.openFileDialog(getShell(), "Export connections to...", true,
				ExportDialogDefaults.FILTER_PATTERNS,
				Optional.of(ExportDialogDefaults.FILTER_NAMES),
				Optional.of("Halcyon_Connection_URI_Export.uri"),
				Optional.empty());

		// Null means the file dialog was cancelled, so nothing is exported.
		if (filePath == null) {
			return;
		}

		fetchConnectionInfo((Consumer<List>) (List infoList) -> {
			if (infoList != null) {
				final String wrapped = serializeConnections(infoList);
				Logger.debug("Export to file: " + filePath);

				// The write runs on its own thread, and results are shown on the parent shell
				// because this dialog is closed below and may already be disposed.
				new BackgroundThread(() -> {
					try (final PrintStream outStream = new PrintStream(new FileOutputStream(filePath))) {
						outStream.print(wrapped);
						// PrintStream keeps write errors to itself; one of them fails the export.
						if (outStream.checkError()) {
							throw new IOException("Could not write " + filePath);
						}

						Display.getDefault().asyncExec(() -> {
							Shell parent = getParentShell();
							if (parent != null && !parent.isDisposed()) {
								MessageDialog.openInformation(parent, "Export to File",
										"Successfully exported connection settings to:\n"
												+ StringChecks.abbreviate(filePath, 120, "... "));
							}
						});
					} catch (final Exception error) {
						Logger.error(error);
						Display.getDefault().asyncExec(() -> {
							Shell parent = getParentShell();
							if (parent != null && !parent.isDisposed()) {
								MessageDialog.openInformation(parent, "Export to File",
										"Error exporting connections:\n\n" + error.getMessage());
							}
						});
					}
				}, "connectionExport").start();
				// syncExec is needed because this callback runs off the display thread; the dialog
				// closes without waiting for the write to finish.
				WidgetUtils.syncExec(this::close);
			} else {
				// show error dialog, on the display thread as this callback runs off it
				Display.getDefault().asyncExec(() -> MessageBoxes.showMessage(getShell(),
						"Export to Clipboard",
						"Error exporting connections:\n\nUnable to convert DNS Seedlist Connections to Standard format"));
			}
		});
	}

	/**
	 * Add connections to the list of connections to be exported
	 *
	 * @param conn the connections to be added to the list
	 */
	public void addConnections(final Collection conn) {
		this.connections.addAll(conn);
		this.refreshTable();
	}

	/**
	 * Refreshes the list of connections to show all of the connections in the list. Also
	 * enables the ability to convert seedlist type connections as needed.
	 */
	@Override
	protected void refreshTable() {
		if (this.connectionTable != null) {
			this.connectionTable.getViewer().setInput(this.connections);
			// convertSeedlistButton only exists when supportsReorder is true, so it is guarded by
			// the same check.
			if (this.connectionManager.supportsReorder()) {
				// A checked box is cleared once no seedlist connections remain; it is never
				// checked automatically.
				if (this.convertSeedlistButton.getSelection()) {
					this.convertSeedlistButton.setSelection(this.hasSeedlistConnections());
				}
				this.convertSeedlistButton.setEnabled(this.hasSeedlistConnections());
			}
		}
	}

	/**
	 * Get a wrapped list of the connections to be exported to a file or a clipboard
	 *
	 * @param callback the consumer used to retrieve the connections
	 */
	private void fetchConnectionInfo(final Consumer callback) {
		// This is read before the background thread starts, since widgets may only be read on the
		// display thread; without the checkbox no conversion is requested.
		final boolean convertConnections = this.convertSeedlistButton != null && this.convertSeedlistButton.getSelection();

		new BackgroundThread(() -> connectionManager.deliverList(connections, convertConnections, getShell(), callback),
				"Connection Manager: Get Connection Info to Export").start();
	}

	/**
	 * Convert a list of connections into a serialized string
	 *
	 * @param connList the list of connections to serialize
	 * @return The serialized version of connList
	 */
	private String serializeConnections(final List connList) {
		// The one-element array lets the lambda running on the display thread hand its result back
		// to this thread.
		final String[] wrapped = new String[1];
		WidgetUtils.syncExec(() ->
				wrapped[0] = this.connectionManager.toUrl(
				connList,
				this.passwordsButton.getSelection(),
				this.groupsButton.getSelection(),
				this.extensionsButton != null && this.extensionsButton.getSelection())
		);
		return wrapped[0];
	}

	/**
	 * Create the dialog area and populate it with controls and other needed SWT
	 * components that are used by the dialog
	 *
	 * @param parent the parent that is holding this dialog
	 * @return the composite that is used as the "dialog area"
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite dlgArea = (Composite) super.createDialogArea(parent);
		dlgArea.setLayout(LayoutBuilder.create().numColumns(1).margins(10, 10).build());
		dlgArea.setLayoutData(ExportDialogDefaults.createDialogLayout().build());

		final Composite opts = new Composite(dlgArea, SWT.NONE);
		opts.setLayout(LayoutBuilder.create().extendedMargins(0, 0, 0, 10).numColumns(1).build());

		this.passwordsButton = new Button(opts, SWT.CHECK);
		this.passwordsButton.setText("Include &passwords");
		this.passwordsButton.setSelection(false);
		// In restricted mode the option stays unchecked and cannot be changed.
		this.passwordsButton.setEnabled(!FeatureFlags.isRestrictedMode());

		this.groupsButton = new Button(opts, SWT.CHECK);
		this.groupsButton.setText("Include &groups");
		this.groupsButton.setSelection(false);

		this.extensionsButton = new Button(opts, SWT.CHECK);
		this.extensionsButton.setText("Include Halcyon &extensions (e.g. SSH configuration)");
		this.extensionsButton.setSelection(true);

		if (this.connectionManager.supportsReorder()) {
			this.convertSeedlistButton = new Button(opts, SWT.CHECK);
			this.convertSeedlistButton.setText("Convert DNS Seedlist Connections to Standard Format");
			this.convertSeedlistButton.setSelection(false);
			this.convertSeedlistButton.setEnabled(this.hasSeedlistConnections());
		}

		final Label lbl = new Label(dlgArea, SWT.NONE);
		lbl.setText("The following connection settings will be exported:");

		this.connectionTable = new ConnectionTreeView(dlgArea);
		this.connectionTable.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		this.connectionTable.setConnectionLookup(this.connectionManager::findConnection);

		final Menu menu = new Menu(connectionTable.getControl());
		final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText("Remove from list");
		// Both the context menu and the GENERAL_REMOVE_ITEM action below route to removeSelected.
		menuItem.addSelectionListener(new RemoveItemListener(ExportConnectionsDialog.this));
		connectionTable.getControl().setMenu(menu);

		ActionBinder actionBinder = new ActionBinder();
		actionBinder.on(ActionId.GENERAL_REMOVE_ITEM)
				.perform(this::removeSelected);
		ActionRegistry.install(connectionTable.getControl(), actionBinder);
		return dlgArea;
	}

	/**
	 * Handles the action of removing a connection from the list.
	 * This will disable the buttons as necessary if there are no more connections
	 * to export
	 */
	@SuppressWarnings("checkstyle:MissingJavadocMethod")
	final void removeSelected() {
		IStructuredSelection selection = (IStructuredSelection) connectionTable.getViewer().getSelection();
		if (selection.isEmpty()) {
			return;
		}

		List selected = selection.toList();
		// The index is taken before removal so that the selection can move to the item now at that
		// position.
		int firstIndex = connections.indexOf(selection.getFirstElement());
		selected.forEach(connections::remove);
		refreshTable();

		// Only Export to File (OK_ID) is disabled here; focus moves to Cancel.
		if (connections.isEmpty()) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			connectionTable.getControl().setEnabled(false);
			getButton(IDialogConstants.CANCEL_ID).setFocus();
		} else {
			// For example, removing indexes 3 and 4 of 5 leaves 3 items, so min(3, 2) selects
			// index 2.
			connectionTable.getViewer().setSelection(new StructuredSelection(connections.get(Math.min(firstIndex, connections.size() - 1))));
		}
	}

	/**
	 * Sets up the buttons that are in the button bar (e.g. close, cancel, etc.)
	 * @param parent The parent that is holding this dialog
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, 11,
				"Export to Clipboard", true);
		createButton(parent, IDialogConstants.OK_ID,
				"Export to File", false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				"Cancel", false);

		// Posted asynchronously so that focus is set after the button bar is built, even though
		// Export to Clipboard is the default button.
		Display.getDefault().asyncExec(() -> getButton(IDialogConstants.OK_ID).setFocus());
	}

	/**
	 * Does this dialog have any seedlist based connections inside?
	 *
	 * @return true if there are seedlist connections, false otherwise
	 */
	private boolean hasSeedlistConnections() {
		// isReadOnly is what marks a seedlist connection here.
		for (AbstractConnectionNode x : (List<AbstractConnectionNode>) this.connections) {
			if (x.isReadOnly()) {
				return true;
			}
		}
		return false;
	}

}
