/*
 * Writes numbered user-log messages with a default text and up to two parameters, each overload
 * passing the fixed first argument 8 to Messages.userlogFormat.
 */
package com.soldarex.rmi.iiop;

import com.soldarex.util.Messages;

public class Log {
    public static void log(int messageNumber, String defaultMessage) {
        Messages.userlogFormat(8, messageNumber, defaultMessage);
    }
    
    public static void log(int messageNumber, String defaultMessage, Object parm0) {
        Messages.userlogFormat(8, messageNumber, defaultMessage, parm0);
    }
    
    public static void log(int messageNumber, String defaultMessage, Object parm0, Object parm1) {
        Messages.userlogFormat(8, messageNumber, defaultMessage, parm0, parm1);
    }
}
