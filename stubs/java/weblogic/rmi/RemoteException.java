// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi;

public class RemoteException extends java.rmi.RemoteException {
    public RemoteException(String s) {
        super(s);
    }

    public RemoteException(String s, Throwable t) {
        super(s, t);
    }
}
