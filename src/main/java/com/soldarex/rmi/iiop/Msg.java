/*
 * Formats numbered message text with a default text and up to two parameters, returning what
 * Messages.format gives for the same fixed first argument 8 that Log uses.
 */
package com.soldarex.rmi.iiop;

import com.soldarex.util.Messages;

class Msg {
    public static String msg(int messageNumber, String defaultMessage) {
        return Messages.format(8, messageNumber, defaultMessage);
    }
    
    public static String msg(int messageNumber, String defaultMessage, Object parm0) {
        return Messages.format(8, messageNumber, defaultMessage, parm0);
    }
    
    public static String msg(int messageNumber, String defaultMessage, Object parm0, Object parm1) {
        return Messages.format(8, messageNumber, defaultMessage, parm0, parm1);
    }
}
