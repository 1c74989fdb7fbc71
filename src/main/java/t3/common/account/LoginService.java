package t3.common.account;

import java.util.concurrent.CompletableFuture;

/**
 * Signs in with a login code pasted from the sign-in page; the future fails when the code is refused.
 */
public interface LoginService {

    CompletableFuture<Void> submitCode(String code);
}
