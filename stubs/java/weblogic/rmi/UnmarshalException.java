// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi;

public class UnmarshalException extends RemoteException {
    public UnmarshalException(String s) {
        super(s);
    }

    public UnmarshalException(String s, Throwable t) {
        super(s, t);
    }
}
