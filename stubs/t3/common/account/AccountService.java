package t3.common.account;

import t3.stubs.SignInStandIn;

/**
 * Stand-in for the account service: nobody is ever signed in, and logout does nothing.
 */
public class AccountService {

    /**
     * The signed-in account, or null; always null here.
     */
    public AccountSession getSession() {
        return null;
    }

    public void logout() {
    }

    /**
     * The sign-in service that takes login codes.
     */
    public LoginService getLoginService() {
        return new SignInStandIn();
    }
}
