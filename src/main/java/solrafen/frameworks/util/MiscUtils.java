package solrafen.frameworks.util;

/**
 * Miscellaneous utility methods, such as telling the operating system this runs on.
 */
public final class MiscUtils {

    /** Operating systems whose path styles are told apart. */
    public enum Os {
        WINDOWS,
        LINUX,
    }

    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    /** Every system but Windows is taken to be POSIX. */
    public static boolean isPosix() {
        return !isWindows();
    }

}
