/*
 * Shows the user's licenses in a two-pane dialog: a tree of rows on the left and a StackLayout of
 * detail panels on the right. The row at index i shows the content child at index i.
 * refreshLicenseList rebuilds both sides together from LicenseManager and AccountService, using
 * LicenseRowFactory for rows and LicenseViewFactory for panels, so their orders must stay in step.
 * Panel and link actions (import, delete, sign out, trial extension, refresh) change license or
 * account state and then rebuild through refreshAll. show() is the entry point and blocks until
 * the dialog closes.
 */
package t3.common.lic.dialog;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountService;
import t3.common.account.AccountSession;
import t3.common.lic.License;
import t3.common.lic.LicenseImporter;
import t3.common.lic.LicenseManager;
import t3.common.lic.NoLicense;
import t3.common.lic.standalone.LicenseKeys;
import t3.common.lic.standalone.StandaloneLicense;
import t3.common.lic.trial.TrialLicense;
import t3.common.lic.ui.ImportDialog;
import t3.common.lic.ui.dialog.trial.TrialExtensionDialog;
import t3.dataman.gui.AppSession;
import t3.utils.CacheUtils;
import t3.utils.LicenseTreeViewer;
import t3.utils.StringChecks;
import t3.utils.SupportLinks;
import t3.utils.TreeRow;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.prefs.PreferenceStore;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;

public class LicenseDialog extends BaseDialog {

    private static final boolean debugEnabled = false;

    /**
     * Left-pane tree. Its selection decides which content panel is on top.
     */
    private LicenseTreeViewer licenseTree;
    private Composite contentPanel;
    /**
     * Stack layout of contentPanel. Only its topControl is visible, and showSelectedPanel chooses
     * it.
     */
    private StackLayout contentLayout;
    /**
     * When true, the single button reads OK and is the default button. Otherwise it reads Close.
     */
    private final boolean okOnly;
    private final LicenseManager licenseManager = new LicenseManager();
    private final AccountService accountService = new AccountService();

    private LicenseDialog(Shell parent, boolean okOnly) {
        super(parent);

        setBlockOnOpen(true);
        this.okOnly = okOnly;
    }

    /**
     * Creates and opens the dialog. Because blockOnOpen is set in the constructor, open() returns
     * only after the dialog closes.
     */
    public static void show(Shell parent, boolean okOnly) {
        final LicenseDialog dialog = new LicenseDialog(parent, okOnly);
        dialog.create();
        dialog.open();
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    public void create() {
        super.create();
        // Centering runs after super.create() because the shell and its size must already exist to
        // compute the position.
        centerOnParent();
    }

    @Override
    protected Control createContents(Composite parent) {
        Control c = super.createContents(parent);
        // Resizes the shell to fit the contents that were just built.
        getShell().pack(true);
        return c;
    }

    @Override
    protected Control createDialogArea(Composite dialogParent) {
        getShell().setText("My License");

        Composite parent = (Composite) super.createDialogArea(dialogParent);

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        container.setLayout(LayoutBuilder.grid().columns(2).margins(0, 0, 0, 0).build());

        Composite leftPanel = new Composite(container, SWT.NONE);
        // The 220-pixel width hint keeps the tree narrow while it stretches vertically.
        leftPanel.setLayoutData(LayoutDataBuilder.createWrapped().hint(220, SWT.DEFAULT).grab(false, true).build());
        leftPanel.setLayout(LayoutBuilder.grid().build());
        licenseTree = new LicenseTreeViewer(leftPanel);
        // Every tree selection change swaps the visible detail panel.
        licenseTree.addSelectionListener(s -> {
            showSelectedPanel();
        });

        contentPanel = new Composite(container, SWT.NONE);
        // Sets the detail area's preferred size to 500x400 and its minimum size to 300x300.
        contentPanel.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, false).minimumSize(300, 300).hint(500, 400).build());
        contentLayout = new StackLayout();
        contentPanel.setLayout(contentLayout);

        WidgetUtils.addSeparator(parent);

        Link networkSettingsLink = new Link(parent, SWT.NONE);
        networkSettingsLink.setText("<a href=\"network-settings\">Network proxy settings</a>");
        networkSettingsLink.addSelectionListener(new NetworkSettingsListener(this));
        WidgetUtils.addSeparator(parent);

        Link importLink = new Link(parent, SWT.NONE);
        importLink.setText("Using a legacy license? <a href=\"import-standalone-key\">Click here to import your license key</a>.");
        importLink.addSelectionListener(new ImportKeyListener(this));
        WidgetUtils.addSeparator(parent);

        // Runs last because it needs both licenseTree and contentPanel to exist.
        refreshLicenseList();
        return parent;
    }

    /**
     * Shared entry point for the import link and the ActionPanel import action. When the
     * organization manages licensing, the user only gets a message and no import dialog opens.
     */
    final void onImportRequested() {
        if (licenseManager.isManagedByOrganization()) {
            MessageBoxes.showMessage(getShell(), "Cannot Import a New License", "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.");
        } else {
            showImportDialog();
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Both variants use OK_ID, so either button closes the dialog the same way. Only the label
        // and the default-button status differ.
        if (okOnly) {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        } else {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
        }
    }

    @Override
    protected Point getInitialSize() {
        return new Point(WidgetUtils.scaledWidth(600), WidgetUtils.scaledHeight(700));
    }

    /**
     * Opens the import dialog modally. The cache is cleared and the list rebuilt only when the
     * user confirms and importLicense succeeds.
     */
    private void showImportDialog() {
        ImportDialog importDialog = new ImportDialog(getShell());
        importDialog.setBlockOnOpen(true);
        importDialog.create();

        if (Window.OK == importDialog.open()) {
            String key = importDialog.getKey();

            if (importLicense(key, importDialog.getFirstName(), importDialog.getLastName(), importDialog.getEmail())) {
                CacheUtils.clearCache();
                refreshLicenseList();
            }
        }
    }

    /**
     * Rebuilds the tree rows and the stacked panels from scratch, creating them in the same order.
     * First comes the account row with its ActionPanel, then one row and one view per listed
     * license, then the optional trial-extension row and its panel. showSelectedPanel maps a row
     * index directly to a child index, so adding a row without its panel, or a panel without its
     * row, would show the wrong panel.
     */
    private void refreshLicenseList() {
        // Remembers the selected row index so the same position is reselected after the rebuild. A
        // value of -1 means nothing was selected.
        int index = -1;

        TreeItem[] selection = licenseTree.getViewer().getTree().getSelection();
        if (selection.length > 0) {
            TreeItem item = selection[0];
            index = licenseTree.getViewer().getTree().indexOf(item);
        }

        // Saved so the shell can be set back to this size after the new panels are laid out.
        Point original = getShell().getSize();

        List<License> licenses = new ArrayList<>();

        License registered = licenseManager.getPrimaryLicense();
        License trial = licenseManager.getTrialLicense();

        // Only a standalone primary license and a trial that is not closed get their own rows.
        // Other license types are not listed here.
        if (registered instanceof StandaloneLicense) {
            licenses.add(registered);
        }

        if (trial instanceof TrialLicense && !((TrialLicense) trial).isClosed()) {
            licenses.add(trial);
        }

        List<TreeRow> rows = new ArrayList<>();

        // Clears topControl before disposing, so the stack layout does not keep a reference to a
        // disposed control.
        contentLayout.topControl = null;
        for (Control c : contentPanel.getChildren()) {
            if (c != null) {
                c.dispose();
            }
        }

        // Row 0 is always the account row. It pairs with the ActionPanel created next, which
        // becomes content child 0. A null session shows "Not logged in".
        AccountSession session = accountService.getSession();
        rows.add(new TreeRow(null, "3T Account License", session == null ? "Not logged in" : "Signed in as " + StringChecks.truncate(session.getEmail(), 40)));
        ActionPanel panel = new ActionPanel(contentPanel);
        panel.setOnSignOut(this::signOut);
        // Refresh goes through WidgetUtils.runOnShell with this dialog's shell instead of calling
        // refreshAll directly.
        panel.setOnRefresh(() -> WidgetUtils.runOnShell(getShell(), this::refreshAll));
        panel.setOnImport(this::onImportRequested);


        for (License l : licenses) {
            // Each license is visited twice: once for its row and once for its panel.
            // LicenseViewFactory creates the panel as a child of contentPanel. The returned
            // control is not kept, because only the child order matters.
            TreeRow row = (TreeRow) l.accept(new LicenseRowFactory());
            rows.add(row);

            l.accept(new LicenseViewFactory(this, contentPanel, licenseManager.isExtensionAllowed()));
        }

        // Offers an extended trial only when there is no account license, the trial is not already
        // extended, and LicenseManager allows an extension.
        if (!licenseManager.hasAccountLicense() && !licenseManager.isTrialExtended() && licenseManager.canExtendTrial()) {
            rows.add(new TreeRow(null, "Trial License (extended)", "Available"));
            // Constructed with contentPanel as its parent, so it fills the content slot that
            // matches the row just added.
            TrialExtensionDialog extensionPanel = new TrialExtensionDialog(contentPanel);
            extensionPanel.setOnChanged(this::refreshAll);
        }

        licenseTree.getViewer().setInput(rows.toArray(new TreeRow[ rows.size() ]));

        // When an index was remembered, the same position is reselected and the method returns at
        // once. Otherwise the first row is selected and its panel is shown explicitly.
        if (rows.size() > 0) {
            if (index >= 0) {
                licenseTree.selectIndex(index);
                return;
            } else {
                licenseTree.selectFirst();
                showSelectedPanel();
            }
        }

        getShell().setSize(original);
    }

    /**
     * Maps the first selected tree item to the content child at the same index and makes that
     * child the top control. If nothing is selected, the index lies beyond the children, or the
     * child is null, the current panel stays in place.
     */
    private void showSelectedPanel() {

        TreeItem[] selection = licenseTree.getViewer().getTree().getSelection();
        if (selection.length == 0) {
            return;
        }

        TreeItem item = selection[0];

        int index = licenseTree.getViewer().getTree().indexOf(item);
        if (index < 0) {
            return;
        }

        Control[] children = contentPanel.getChildren();
        if (children.length > index) {
            Control control = children[index];

            if (control != null) {
                contentLayout.topControl = control;
                // Lays out the whole dialog area recursively so the new top control is sized and
                // shown.
                contentPanel.getParent().layout(true, true);
            }
        }
    }

    /**
     * Called from the standalone details panel's delete action. On confirmation, the license and
     * the contact preferences are wiped and everything is refreshed.
     */
    final void confirmDeleteLicense() {
        if (MessageDialog.openConfirm(getShell(), "Delete current license", "The installed license key will be deleted. Do you want to continue?")) {
            clearLicenseData();
            refreshAll();
        }
    }

    /**
     * There are three paths. With a session and at least one valid license, an extended trial is
     * first switched back, then the user signs out and the list refreshes. With a session, a valid
     * license and no extended trial, the dialog closes and logout waits until the app session
     * closes. Without a session or without any valid license, the user signs out at once and the
     * list refreshes.
     */
    private void signOut() {

        if (isLoggedIn() && !hasInvalidLicense()) {
            if (licenseManager.isTrialExtended()) {
                if (MessageDialog.openConfirm(getShell(), "Sign out and re-enable Trial", "Please confirm that you want to sign out from your 3T Account and re-enable your Trial.")) {

                    licenseManager.setTrialExtended(false);
                    accountService.logout();
                    refreshAll();
                }
            } else if (MessageDialog.openConfirm(getShell(), "Sign out and close", "Please confirm that you want to close Studio 3T and sign out from your 3T Account.")) {

                // close() runs first. The logout is only registered on the AppSession and runs
                // when that session closes.
                close();

                AppSession.current().addOnClose(accountService::logout);
            }
        } else {
            if (MessageDialog.openConfirm(getShell(), "Sign out", "Please confirm that you want to sign out from your 3T Account.")) {
                accountService.logout();
                refreshAll();
            }
        }
    }

    /**
     * Callback for TrialLicensePanel. It sets the flag in LicenseManager, then rebuilds so the
     * rows and panels reflect the change; disableTrialExtension below works the same way.
     */
    final void enableTrialExtension() {
        licenseManager.setTrialExtended(true);
        refreshAll();
    }

    final void disableTrialExtension() {
        licenseManager.setTrialExtended(false);
        refreshAll();
    }

    /**
     * Treats the presence of a current AppSession as being signed in. AccountService is not
     * consulted.
     */
    private boolean isLoggedIn() {
        return AppSession.current() != null;
    }

    // true when neither the primary nor the trial license currently has a valid status
    private boolean hasInvalidLicense() {
        return Lists.newArrayList(licenseManager.getPrimaryLicense(), licenseManager.getTrialLicense())
                .stream()
                .noneMatch(l -> l.getStatus().isValid());
    }

    /**
     * The order matters. Caches are cleared and the app session is invalidated and refreshed
     * before the list is rebuilt, so the rebuild does not read stale license state.
     */
    private void refreshAll() {
        CacheUtils.clearCache();
        AppSession session = AppSession.current();
        if (session != null) {
            session.invalidateSession();
            session.refreshSession();
        }

        refreshLicenseList();
    }

    private void showError(String message) {
        showError(message, null);
    }

    private void showError(String message, Throwable th) {
        MessageBoxes.showMessage(getShell(), "Error", message, th);
    }

    /**
     * Centers the shell over the parent shell, or over the primary monitor when there is no
     * parent. Example: a parent at (100, 50) sized 1000x800 and a 600x700 shell give x =
     * (1000-600)/2+100 = 300 and y = (800-700)/2+50 = 100.
     */
    @Override
    protected void centerOnParent() {
        // Before create() there is no shell to move.
        if (getShell() == null)
            return;

        final Rectangle bounds;
        if (getParentShell() != null) {
            bounds = getParentShell().getBounds();
        } else {
            bounds = Display.getCurrent().getPrimaryMonitor().getBounds();
        }

        final Rectangle rect = getShell().getBounds();

        int x = (bounds.width - rect.width) / 2 + bounds.x;
        int y = (bounds.height - rect.height) / 2 + bounds.y;


        getShell().setLocation(new Point(x, y));
    }

    /**
     * Returns true only when the key was saved and registered. The key is normalized first, so the
     * lookup and the stored key use the same form. The mandatory contact fields are checked before
     * any lookup; an invalid email or an empty name stops the import with a message.
     */
    private boolean importLicense(String licenseKey, String firstName, String lastName, String email) {
        final String key = LicenseKeys.normalize(licenseKey);

        if (!EmailValidator.getInstance().isValid(email) || firstName.isEmpty() || lastName.isEmpty()) {
            showError("First Name, Last Name and Email are mandatory fields.");
            return false;
        }

        try {
            License registered = licenseManager.findLicense(key);

            // A key with an invalid status is never saved. A NoLicense gets one message, and a
            // standalone license gets either the expired message or the renewal message. Any other
            // license type fails without a message.
            if (!registered.getStatus().isValid()) {
                if (registered instanceof NoLicense) {
                    showError("We could not find any license on your system.");
                } else if (registered instanceof StandaloneLicense) {
                    if (((StandaloneLicense) registered).isLicenseExpired()) {
                        showExpiredMessage((StandaloneLicense) registered);
                    } else {
                        showRenewalMessage();
                    }
                }

                return false;
            }

            // Existing licenses are cleared before the new key is saved and registered with the
            // contact details.
            licenseManager.clearLicenses();
            licenseManager.saveKey(key);

            new LicenseImporter().register(firstName, lastName, email, registered);

        } catch (SecurityException ex) {
            Logger.error(ex, "import of the registered license failed");
            showError("Your license key seems to be corrupted. " +
                    "Make sure you have copied all text between and including the --- markers " +
                    "at the start and end of the license key.");
            return false;
        } catch (Exception ex) {
            // Any other failure shows a message only when the key belongs to a newer release.
            // Otherwise the method returns false without telling the user.
            if (licenseManager.isKeyForNewerVersion(key)) {
                showError("This license key is only recognized by newer versions of Studio 3T.");
            }

            return false;
        }

        return true;
    }

    /**
     * Builds the expired-license message with a purchase link and a sales contact link. Both links
     * share the same product, section, source and topic and differ only in their SupportLinks
     * base.
     */
    private void showExpiredMessage(StandaloneLicense registered) {
        SupportLinks linkPurchase = SupportLinks.PURCHASE
                .forProduct("license-manager").forSection("dialog")
                .fromSource("inapp").forTopic("expired-standalone-license-import");
        SupportLinks salesTeamLink = SupportLinks.SUPPORT
                .forProduct("license-manager").forSection("dialog")
                .fromSource("inapp").forTopic("expired-standalone-license-import");

        StringBuilder sb = new StringBuilder();
        sb.append("Thank you for using Studio 3T. This license expired on ")
                .append(StringChecks.formatDate(registered.getExpiryDate()))
                .append(".\n\n")
                .append("To continue using Studio 3T, you will need to purchase a license key.\n")
                .append("Please visit ")
                .append(linkPurchase.toLink("vendor.example"))
                .append(" to find out more about available licensing options.\n\n")
                .append("If you need more time, please ")
                .append(salesTeamLink.toLink("reach our sales team"))
                .append(" and we\u2019ll help you out.");

        showError(sb.toString());
    }

    /**
     * Shown when a standalone key has an invalid status but has not expired.
     */
    private void showRenewalMessage() {
        showError("" +
                "It looks like you are trying to use a version of Studio 3T which was released after the expiration date of your free updates period.\n\n" +
                "To continue using this version and future new versions of Studio 3T, you will need to renew your license. " +
                "Please email us at " + SupportLinks.RENEWAL_EMAIL + " to receive your renewal discount."
        );
    }

    /**
     * Removes the stored licenses and blanks the contact name, email and phone before saving the
     * preference store.
     */
    private void clearLicenseData() {
        licenseManager.clearLicenses();
        PreferenceStore.instance().setContactName("");
        PreferenceStore.instance().setContactEmail("");
        PreferenceStore.instance().setContactPhone("");
        PreferenceStore.instance().save();
    }

}
