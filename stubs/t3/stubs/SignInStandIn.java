package t3.stubs;

import java.util.concurrent.CompletableFuture;

import t3.common.account.LoginService;

/**
 * Stand-in for the sign-in service: it refuses every login code.
 */
public class SignInStandIn implements LoginService {

    @Override
    public CompletableFuture<Void> submitCode(String code) {
        return CompletableFuture.failedFuture(new SecurityException("login code refused"));
    }
}
