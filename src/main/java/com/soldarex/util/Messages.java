/*
 * Formats messages with java.text.MessageFormat and writes them to the user log, a PrintStream
 * that starts as System.err and can be replaced. The catalog and number arguments are accepted,
 * but the text that is formatted is always the default message.
 */
package com.soldarex.util;

import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * Message catalog access. Each message is known by its catalog and number; the default text is
 * used with its {0} and {1} filled in from the arguments.
 */
public class Messages {
    /**
     * Public and mutable so that output can be redirected. Debug also prints stack traces to this
     * stream.
     */
    public static PrintStream userlogStream = System.err;

    public static String format(int catalog, int number, String defaultMessage) {
        // Even with no arguments the text goes through MessageFormat, so its single quotes and
        // braces follow MessageFormat quoting. For example, "don't" comes out as "dont".
        return MessageFormat.format(defaultMessage, new Object[0]);
    }

    public static String format(int catalog, int number, String defaultMessage, Object arg0) {
        // For example, "Name not found: \"{0}\"" with "Echo" gives Name not found: "Echo".
        return MessageFormat.format(defaultMessage, new Object[] { arg0 });
    }

    public static String format(int catalog, int number, String defaultMessage, Object arg0, Object arg1) {
        return MessageFormat.format(defaultMessage, new Object[] { arg0, arg1 });
    }

    public static void userlog(String message) {
        userlogStream.println(message);
    }

    public static void userlogFormat(int catalog, int number, String defaultMessage) {
        userlog(format(catalog, number, defaultMessage));
    }

    public static void userlogFormat(int catalog, int number, String defaultMessage, Object arg0) {
        userlog(format(catalog, number, defaultMessage, arg0));
    }

    public static void userlogFormat(int catalog, int number, String defaultMessage, Object arg0, Object arg1) {
        userlog(format(catalog, number, defaultMessage, arg0, arg1));
    }
}
