package javax.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This class is used for exporting a remote object and for obtaining a stub
 * that communicates to a remote object.
 */
public abstract class PortableRemoteObject {

    /** Unimplemented; always throws {@link UnsupportedOperationException}. */
    protected PortableRemoteObject() throws RemoteException {
        throw new UnsupportedOperationException();
    }

    /** Unimplemented; always throws {@link UnsupportedOperationException}. */
    public static void connect(Remote unconnected, Remote connected)
        throws RemoteException
    {
        throw new UnsupportedOperationException();
    }

    /** Unimplemented; always throws {@link UnsupportedOperationException}. */
    public static void exportObject(Remote obj) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    /** Verifies whether objects are assignment compatible. */
    public static Object narrow(Object narrowFrom, Class narrowTo)
        throws ClassCastException
    {
        // narrowFrom must be non-null: a null throws NullPointerException on getClass(). No
        // conversion or remote lookup happens; the same reference is returned when its runtime
        // class is narrowTo or a subtype, e.g. a String narrowed to Object or CharSequence
        // succeeds.
        if (narrowTo.isAssignableFrom(narrowFrom.getClass()))
            return narrowFrom;
        else
            throw new ClassCastException(narrowFrom.getClass().getName());
    }

    /** Unimplemented; always throws {@link UnsupportedOperationException}. */
    public static Remote toStub(Remote obj) throws NoSuchObjectException {
        throw new UnsupportedOperationException();
    }

    /** Unimplemented; always throws {@link UnsupportedOperationException}. */
    public static void unexportObject(Remote obj) throws NoSuchObjectException {
        throw new UnsupportedOperationException();
    }

}
