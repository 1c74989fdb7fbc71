package t3.common.lic;

/**
 * A licence of one kind (trial, standalone key, account, or none); its status says whether it may be used.
 */
public abstract class License {

    public abstract LicenseStatus getStatus();

    /**
     * Double dispatch: each kind calls the visit method for its own class.
     */
    public abstract Object accept(LicenseVisitor visitor);
}
