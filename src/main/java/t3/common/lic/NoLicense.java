package t3.common.lic;

/**
 * Stands for "no usable licence": its status is never valid.
 */
public class NoLicense extends License {

    @Override
    public LicenseStatus getStatus() {
        return LicenseStatus.NONE;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }
}
