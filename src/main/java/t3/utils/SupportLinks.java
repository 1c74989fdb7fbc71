package t3.utils;

/**
 * Version and support facts of the program.
 */
public final class SupportLinks {
    /** The version of the program. */
    public static final String VERSION = "1.0";

    private SupportLinks() {
    }
}
