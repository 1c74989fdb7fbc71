/*
 * Holds a MongoDB server version as three integers that compare major first, then minor, then
 * patch, with equals and hashCode kept in line with that order. Versions come from of, with a zero
 * patch, or from parse, which reads server version text.
 */
package t3.utils.connman.version;

import java.util.Objects;

/**
 * A MongoDB server version (major.minor.patch), compared part by part.
 */
public final class ServerVersion implements Comparable<ServerVersion> {

    private final int major;
    private final int minor;
    private final int patch;

    private ServerVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static ServerVersion of(int major, int minor) {
        return new ServerVersion(major, minor, 0);
    }

    /**
     * Reads the leading numbers of a version text such as "4.0.28" or "3.6.0-rc1"; missing parts are 0.
     */
    public static ServerVersion parse(String text) {
        int[] parts = new int[3];
        if (text != null) {
            String[] tokens = text.trim().split("\\.");
            for (int i = 0; i < tokens.length && i < 3; i++) {
                // Keeps only the leading digits of a part, so "0-rc1" gives "0"; a part with none
                // stops parsing and leaves it and later parts at 0, so "4.x.5" gives 4.0.0.
                String digits = tokens[i].replaceAll("^(\\d*).*$", "$1");
                if (digits.isEmpty()) {
                    break;
                }
                parts[i] = Integer.parseInt(digits);
            }
        }
        return new ServerVersion(parts[0], parts[1], parts[2]);
    }

    public boolean isAtLeast(ServerVersion other) {
        return compareTo(other) >= 0;
    }

    public String getVersionString() {
        // A zero patch is left out: 4.0.0 shows as "4.0", while 4.0.28 shows in full.
        return patch == 0 ? major + "." + minor : major + "." + minor + "." + patch;
    }

    @Override
    public int compareTo(ServerVersion o) {
        if (major != o.major) {
            return Integer.compare(major, o.major);
        }
        if (minor != o.minor) {
            return Integer.compare(minor, o.minor);
        }
        return Integer.compare(patch, o.patch);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerVersion && compareTo((ServerVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, patch);
    }

    @Override
    public String toString() {
        return getVersionString();
    }
}
