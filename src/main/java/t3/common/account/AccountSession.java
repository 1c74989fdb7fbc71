package t3.common.account;

import t3.common.lic.account.AccountLicense;

/**
 * A signed-in account as the account service reports it: its e-mail, the state of its licence and the
 * licence itself when it has one.
 */
public interface AccountSession {

    /** What the account service reports about the account's licence. */
    enum State {
        /** A licence is assigned and usable. */
        ACTIVE,
        /** No valid licence for the account. */
        NO_LICENSE,
        /** The licence was used on too many computers lately. */
        USAGE_LIMIT,
        /** The account owns the licence but holds no seat. */
        NO_SEAT,
        /** The local licence data could not be updated for a while. */
        STALE
    }

    String getEmail();

    State getState();

    /**
     * The account's licence, or null when it has none.
     */
    AccountLicense getLicense();
}
