package t3.common.lic.dialog;

import org.eclipse.swt.widgets.Shell;

import t3.common.account.AccountService;
import t3.common.account.AccountSession;
import t3.common.lic.LicenseManager;
import t3.utils.CacheUtils;

/**
 * The licence check at start: shows the notice for the state the account service reports, then opens
 * My License when no licence is valid. Without a valid licence the program runs restricted.
 */
public final class LicenseCheck {

    private LicenseCheck() {
    }

    /**
     * Returns whether a valid licence exists once the dialogs are closed.
     */
    public static boolean run(Shell parent) {
        AccountSession session = new AccountService().getSession();
        if (session != null) {
            showAccountNotice(parent, session);
        }
        if (!new LicenseManager().hasValidLicense()) {
            LicenseDialog.show(parent, true);
            CacheUtils.clearCache();
        }
        return new LicenseManager().hasValidLicense();
    }

    static void showAccountNotice(Shell parent, AccountSession session) {
        switch (session.getState()) {
            case NO_LICENSE:
                InvalidLicenseDialog invalid = new InvalidLicenseDialog(parent);
                invalid.setAccountDescription(session.getEmail());
                invalid.setCloseAction(() -> LicenseDialog.show(parent, true));
                invalid.open();
                break;
            case USAGE_LIMIT:
                UsageLimitDialog limit = new UsageLimitDialog(parent, "License usage limit reached");
                limit.setAccountDescription(session.getEmail());
                limit.open();
                break;
            case NO_SEAT:
                NoSeatPage noSeat = new NoSeatPage(parent, "No seat assigned");
                noSeat.setMessage(session.getEmail());
                noSeat.open();
                break;
            case STALE:
                new StaleLicensePage(parent, "License information out of date").open();
                break;
            default:
                break;
        }
    }
}
