package t3.stubs;

import java.io.IOException;

/**
 * Stand-in for the licence server: it refuses every registration and every trial extension.
 */
public class LicenseServerStandIn {

    public void register(String firstName, String lastName, String email, String licenseKind) throws IOException {
        throw new IOException("The license server refused the registration.");
    }

    public void requestTrialExtension() throws IOException {
        throw new IOException("The license server refused the trial extension.");
    }
}
