package t3.utils;

/**
 * The operating system the program runs on.
 */
public final class Platform
{
    private Platform() {
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
