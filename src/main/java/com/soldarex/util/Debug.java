package com.soldarex.util;

/**
 * Debug output to the user log, on while the system property com.soldarex.debug is true.
 */
public class Debug {
    /**
     * Read once at class load; setting the property later changes nothing.
     */
    private static final boolean debugOn = Boolean.getBoolean("com.soldarex.debug");

    public static boolean debugLog() {
        return debugOn;
    }

    /**
     * category does not filter output; only the property decides.
     */
    public static void debug(int category, String message) {
        if (debugOn)
            Messages.userlog(message);
    }

    public static void debug(int category, String message, Throwable t) {
        if (debugOn) {
            Messages.userlog(message);
            t.printStackTrace(Messages.userlogStream);
        }
    }
}
