// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi.internal;

public class Utilities {
    public static boolean isRemote(Object obj) {
        return obj instanceof java.rmi.Remote || obj instanceof weblogic.rmi.Remote;
    }

    public static boolean isARemote(Class c) {
        return java.rmi.Remote.class.isAssignableFrom(c) || weblogic.rmi.Remote.class.isAssignableFrom(c);
    }

    public static boolean equalsRemote(Class c) {
        return c == java.rmi.Remote.class;
    }

    public static boolean equalsOtherRemote(Class c) {
        return c == weblogic.rmi.Remote.class;
    }

    /**
     * Serialization keeps a throwable's stack trace, so the throwable travels as it is.
     */
    public static Throwable getThrowableWithStackTrace(Throwable t) {
        return t;
    }
}
